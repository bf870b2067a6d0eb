/*
 * Shows the saved favorites in a grid and lets the user share or remove them. onCreate reads two
 * kinds of favorite from DatabaseHandler, drawable ids first and then image urls, into one list
 * that the activity and its Favorite_Adapter both hold. The adapter loads each cell through the
 * shared ImageLoader and caches the decoded bitmap on its Contact, which the tap handler prefers
 * when sharing. A long press asks for confirmation, removes the entry from both the list and its
 * table, and rebuilds the adapter. A tap also shows the interstitial requested at the end of
 * onCreate, once it has loaded.
 */
package com.elrivik.whatsapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrivik.whatsapp.model.Contact;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import java.util.List;

import stickers.whatsapp.emoji.images.R;

public class Favorite extends BaseAdActivity {

	/**
	 * Replaced by a fresh adapter after each removal; it holds the same list object as the field
	 * below.
	 */
	Favorite_Adapter adapter;
	private static final String TAG = "Favorite";
	GridView grid;
	/**
	 * Rows in grid order, id favorites then url favorites, so a grid position indexes straight
	 * into this list.
	 */
	private List<Contact> contacts;
	private InterstitialAd interstitial;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.tab_favorite);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { getSupportActionBar().setDisplayHomeAsUpEnabled(true); }
		grid=(GridView) findViewById(R.id.gridView1);
		final DatabaseHandler db = new DatabaseHandler(this);

		// Reading all contacts
		contacts = db.getAllContacts();
		// getAllContacts returns a new ArrayList, so the url favorites are appended to it in
		// place, after the id favorites.
		contacts.addAll(db.getAllFavoritesUpdated());
		for (Contact cn : contacts) {
			String log = "Image Id: " + cn.getImage_id();
			// Writing favorite to log
			Log.d("Name: ", log);
		}

		adapter = new Favorite_Adapter(Favorite.this, contacts);
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The ad is shown only if it is ready, and the share below runs whatever the
				// result.
				displayInterstitial();
				Uri uriToImage;
				// A bitmap is present only after the adapter finished loading this cell. In that
				// case it is written out and shared as a file. Otherwise a url favorite is shared by
				// its url and the other kind by the drawable uri built from the image id.
				if (contacts.get(position).getBmpImage()!=null)
				{
					String path = SystemConfiguration.copyBitmapToSDCard( contacts.get(position).getBmpImage());
					uriToImage = Uri.parse("file:///" + path);
				}else if (contacts.get(position).getImage_url() != null)
				{
					uriToImage = Uri.parse(contacts.get(position).getImage_url());
				}else
				{
					uriToImage = Uri.parse("android.resource://"+ getPackageName() + "/drawable/" + contacts.get(position).getImage_id());
				}
				SystemConfiguration.getInstance(Favorite.this).shareImage(Favorite.this, uriToImage);			
			}

		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(Favorite.this);
				builder1.setMessage(R.string.txt_remove_favorite);
				builder1.setCancelable(true);
				builder1.setNegativeButton(
						android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				builder1.setPositiveButton(
						android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// A null url marks an id favorite, deleted from the Favorite table
								// by its id; otherwise the row is deleted from FavoriteUpdated by
								// its url. List.remove returns the removed Contact, so the list
								// and the database are changed in the same step.
								if (contacts.get(position).getImage_url() == null) {									
									db.deleteContact(contacts.remove(position));
								}else
								{
									db.deleteFavoriteUpdate(contacts.remove(position).getImage_url());
								}
								
								// A new adapter is attached so the grid redraws from the shortened
								// list.
								adapter=new Favorite_Adapter(Favorite.this, contacts);
								grid.setAdapter(adapter);
							}
						});

				AlertDialog alert11 = builder1.create();
				alert11.show();
				return true;
			}
		});
		// A failure while requesting the ad is only logged, so the screen still opens.
		try {
			setupInterstitials();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}


	}
	@Override
	protected void onPause() {
		super.onPause();
		// Clears the shared foreground flag read through MessengerShortcutService.
		MessengerShortcutService.appOnForeground = false;
	}

	@Override
	protected int getLayoutResource() {
		// Layout handed to the base class; it must contain the grid with id gridView1 used in
		// onCreate.
		return R.layout.fragment_favorites;
	}

	@Override
	protected int getAdContainerResource() {return R.id.layout_admob; }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval=false;
		// The up arrow enabled in onCreate acts as back and is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			retval=true;
		} else {
			retval=super.onOptionsItemSelected(item);
		}
		return retval;
	}

	private void setupInterstitials(){
		// Requested once per screen; displayInterstitial shows it only after it has finished
		// loading.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.id_add_interstitial));
		AdRequest adRequestInter = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequestInter);
	}
	private boolean displayInterstitial()
	{
		// The result is true only when a loaded ad was shown.
		boolean result = interstitial.isLoaded();
		if (result){
			interstitial.show();
		}
		return result;
	}
	public class Favorite_Adapter extends BaseAdapter{
		Context context;
		List<Contact> contacts;
		LayoutInflater inflater=null;
		Holder holder;
		DisplayImageOptions options ;

		public Favorite_Adapter(Context con, List<Contact> contacts)
		{
			context=con;
			this.contacts = contacts;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Transparent images keep a cell blank while loading, for an empty uri and on failure;
			// RGB_565 uses 2 bytes a pixel, half of ARGB_8888, and disk caching avoids fetching
			// url images again.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(android.R.color.transparent)
			.showImageForEmptyUri(android.R.color.transparent)
			.showImageOnFail(android.R.color.transparent)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		public class Holder
		{
			ImageView img;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A recycled cell keeps its Holder in the tag, so findViewById runs only when a new
			// cell is inflated.
			if(rowView==null)
			{

				holder=new Holder();
				rowView=inflater.inflate(R.layout.favorite_grid_single, null);
				holder.img=(ImageView) rowView.findViewById(R.id.img_overlay);
				rowView.setTag(holder);
			}
			else
			{
				holder=(Holder) rowView.getTag();
			}
			
			final Contact contact = contacts.get(position);
			String s = (contact.getImage_url() == null) ? "drawable://"+contact.getImage_id()
					: contact.getImage_url();
					ImageLoader.getInstance().displayImage(s, holder.img, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Keeps the decoded bitmap on the Contact bound to this cell, even if
							// the list shrank since, so a tap can share it from memory.
							contact.setBmpImage(loadedImage);
						}
					});

			return rowView;
		}

	}

}
