package com.elrivik.whatsapp.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elrivik.whatsapp.DatabaseHandler;
import com.elrivik.whatsapp.adapters.Adapter_grid;
import com.elrivik.whatsapp.events.OnImageSharedListener;
import com.elrivik.whatsapp.model.Contact;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.update.Image;

import java.util.ArrayList;
import java.util.List;

import stickers.whatsapp.emoji.images.R;

public class ImagesFragment extends Fragment {

	/**
	 * Bundle key under which newInstance stores the category and onCreateView reads it back.
	 */
	public static final String PARAM_CATEGORY = "category";
	
	private GridView grid;
	private Adapter_grid adapter;
	private DatabaseHandler db;
	private ArrayList<Image> images;
	private List<Contact> Contacts;
	
	private int category;
	/**
	 * Result of the latest duplicate check in the add-to-favorites dialog; it is reset or
	 * reassigned on each OK press.
	 */
	private boolean flag_exists;
	
	private OnImageSharedListener onImageSharedListener;
	
	/**
	 * Passing the category through arguments lets it be read again when the fragment is
	 * re-created; a fragment made without arguments falls back to category 0.
	 */
	public static ImagesFragment newInstance(int category) {
		ImagesFragment result = new ImagesFragment();
		
		Bundle args = new Bundle();
		args.putInt(PARAM_CATEGORY, category);
		result.setArguments(args);
		
		return result;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		category = (getArguments() != null) ? getArguments().getInt(PARAM_CATEGORY) : 0;
		
		View view = inflater.inflate(R.layout.fragment_favorites, container, false);
		// db and grid are set before initAdapter, which reads from the first and attaches its
		// adapter to the second.
		db = new DatabaseHandler(getActivity());
		grid = (GridView) view.findViewById(R.id.gridView1);
		initAdapter();
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The listener is notified before the URI is built and the share starts.
				if (onImageSharedListener != null) {
					onImageSharedListener.onImageShared();
				}
				
				Uri uriToImage;
	        	// An in-memory bitmap is first copied to a file to get a URI. Otherwise a downloaded
	        	// image is addressed by its URL, and a drawable by resource id through an
	        	// android.resource URI.
	        	if (images.get(position).getBmpImage() != null) {
	        		String path = SystemConfiguration.copyBitmapToSDCard(images.get(position).getBmpImage());
	        		uriToImage = Uri.parse("file:///"+path);
				} else if (images.get(position).getUrl() != null) {
					uriToImage = Uri.parse(images.get(position).getUrl());
				} else {
					uriToImage = Uri.parse("android.resource://" + getActivity().getPackageName() + "/drawable/" + images.get(position).getIdResource());
				}
			
				SystemConfiguration.getInstance(getActivity()).shareImage(getActivity(), uriToImage);
			}
		});
		
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
		     public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {  
		    	 
		    	 // Copied to a final local so the dialog's button listeners can use it after this
		    	 // method has returned.
		    	 final int pos = position;
		    	 
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                 builder.setMessage(getString(R.string.txt_add_to_favorites));
                 builder.setCancelable(true);

                 builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {   
                    	 dialog.cancel();
                    	 
                     }
                 });
                 
                 builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {  
                    	 
                    	 // Built-in images are matched by resource id against all stored contacts,
                    	 // and downloaded images by URL against the updated favorites.
                    	 if (images.get(pos).getUrl() == null) {
                    		 flag_exists = false;
	                    	 List<Contact> contacts = db.getAllContacts();
	                 		// The scan continues after a match; flag_exists simply stays true.
	                 		for (Contact cn : contacts) {

	                 			String log = "Image Id: "+cn.getImage_id() ;
	                 		    // Writing Contacts to log
	                 		Log.d("Name: ", log);
	                 		
	                 		if (cn.getImage_id() == images.get(pos).getIdResource()) {
								flag_exists = true;
								Log.i("Already enter.", "ok");
	                 		}
	                 		
	                     	}
	                    	 
						} else {
							List<Contact> imagesFavorite = db.getAllFavoritesUpdated();
							int i = 0;
							// Stops at the first matching URL, which leaves i below the size.
							// Example: with three favorites and a match at index 1, i is 1 and the
							// image counts as present; with no match, i ends at 3 and it does not.
							while (i < imagesFavorite.size()) {
								if (imagesFavorite.get(i).getImage_url().equals(images.get(pos).getUrl())) {
									break;
								}
								
								i++;
							}
							
							flag_exists = (i < imagesFavorite.size());
						}
                 		
              			// Only a new favorite is stored and announced with a toast; for a
              			// duplicate the dialog closes without a message.
              			if (!flag_exists) {
              				if (images.get(pos).getUrl() == null) {
	                 			db.addContact(new Contact(images.get(pos).getIdResource()));
							} else {
								db.addFavoriteUpdate(images.get(pos).getUrl());
							}
                 			 
               				Toast.makeText(getActivity(), getString(R.string.txt_set_favorite), Toast.LENGTH_SHORT).show();
               			
               			} 
                    	 
                     }
                 });

                 AlertDialog alert = builder.create();
                 alert.show();
		    	
		         // Returning true consumes the long press so it is not also handled as a click.
		         return true;  
		     }
		 });
		
		return view;
	}
	
	/**
	 * Only the first listener is kept; later calls are ignored while one is set.
	 */
	public void setOnImageSharedListener(OnImageSharedListener onImageSharedListener) {
		if (this.onImageSharedListener == null) {
			this.onImageSharedListener = onImageSharedListener;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("Reading: ", "Reading all contacts..");
		// Refreshes the Contacts list that Favorite_Adapter reads, then redraws the grid.
		Contacts = db.getAllContacts();
		for (Contact cn : Contacts) {
			String log = "Image Id: "+cn.getImage_id();
		    Log.d("Name: ", log);
	  	}
		
		adapter.notifyDataSetChanged();
	}
	
	public int getCategory() {
		return category;
	}
	
	/**
	 * Rebuilds the list and adapter for the new category, so it needs the grid and db that
	 * onCreateView sets up.
	 */
	public void setCategory(int category) {
		this.category = category;
		initAdapter();
	}
	
	/**
	 * Builds a fresh list from the resource images, appends the category's stored images, and
	 * replaces the grid's adapter with one over that list.
	 */
	private void initAdapter() {
		images = SystemConfiguration.getImageResources(category);
		ArrayList<Image> updatedImages = db.getImages(category);
		images.addAll(updatedImages);
		adapter = new Adapter_grid(getActivity(), images);
		grid.setAdapter(adapter);
	}
	
	/**
	 * Refills the existing list object in place, in the same order as initAdapter. The list handed
	 * to the adapter there is therefore the one that changes before notifyDataSetChanged.
	 */
	public void updateImages() {
		images.clear();
		ArrayList<Image> updatedImages = db.getImages(category);
		images.addAll(SystemConfiguration.getImageResources(category));
		images.addAll(updatedImages);
		adapter.notifyDataSetChanged();
	}
	
	public class Favorite_Adapter extends BaseAdapter {

		LayoutInflater inflater = null;
		Context context;
		/**
		 * A single Holder field shared by the whole adapter and reassigned on every getView call.
		 */
		Holder holder;
		DisplayImageOptions options;

		public Favorite_Adapter(Context context, List<Contact> rowItems) {

			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Create universal ImageLoader setting
			options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent)
					.showImageForEmptyUri(android.R.color.transparent)
					.showImageOnFail(android.R.color.transparent)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}
		
		public class Holder {
			ImageView img;
		}
		
		@Override
		public int getCount() {
			// Needs onResume to have filled Contacts.
			return Contacts.size();  
		}

		@Override
		public Object getItem(int position) {
			return Contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows carry no other key.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// New rows are inflated and tagged with a holder; recycled rows reuse the tagged
			// holder.
			if (view == null) {
				holder = new Holder();
				// inflate the single row layout
				// and set the views
				view = inflater.inflate(R.layout.favorite_grid_single,
						null);
				holder.img = (ImageView) view.findViewById(R.id.img_overlay);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			
			// Following the options built in the constructor, a transparent color shows while
			// loading, for an empty URI and on failure; the listener callbacks do nothing.
			ImageLoader.getInstance().displayImage("drawable://"+Contacts.get(position).getImage_id(),
					holder.img, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}
					});

			return view;
		}

	}
}
