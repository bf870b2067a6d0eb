/*
 * Shows eight swipeable image categories as action-bar tabs kept in step with a ViewPager, with a
 * banner layout from the base class and interstitial ads. The pager adapter creates or recovers
 * one ImagesFragment per category and caches it in a field; page changes record the visible one in
 * frCurrent, which updateImages refreshes after a pending update is found on resume or a download
 * finishes. Interstitials tie together the share listener, the back button and the ad's close
 * callback through the static closeApp flag: an ad closed after a back press finishes the
 * activity, one closed after a share does not. At startup it may ask a server whether newer images
 * exist and, if the user accepts, store the new entries in the database.
 */
package com.elrivik.whatsapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elrivik.whatsapp.events.OnAcceptDialogListener;
import com.elrivik.whatsapp.events.OnImageSharedListener;
import com.elrivik.whatsapp.fragments.ImagesFragment;
import com.elrivik.whatsapp.fragments.dialogs.InfoDialogFragment;
import com.elrivik.whatsapp.preferences.MainPreferencesActivity;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;
import com.elrivik.whatsapp.update.Image;
import com.elrivik.whatsapp.update.UpdateInfo;
import com.elrivik.whatsapp.utils.RemoteDataLoader;

import java.util.Locale;

import k.gcm.lib.ServerUtilities;
import k.gcm.lib.apprater.AppRater;

import org.json.JSONArray;
import org.json.JSONObject;

import stickers.whatsapp.emoji.images.R;

/**
 * Activity principal de la aplicación.
 */
public class MainActivity extends BaseAdActivity implements ActionBar.TabListener {
		
	private static final String TAG = "MainActivity";
	
	/**
	 * Read by the ad close callback: true means closing an interstitial finishes the activity; a
	 * share sets it false for one close, after which the callback sets it back to true.
	 */
	public static boolean closeApp = true;	
	private InterstitialAd interstitial;
	
	ViewPager mViewPager;	
	SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * One cached page per category, positions 0 to 7, filled by getItem or instantiateItem;
	 * frCurrent is the page last selected and is the one updateImages refreshes.
	 */
	private ImagesFragment frImages0,frImages1,frImages2,frImages3,frImages4,frImages5,frImages6,frImages7,frCurrent;
	private SharedPreferences sp1;
    private Dialog rate;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Keeps the tabs in step with swipes; tab clicks go the other way through onTabSelected.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
				// Stays null when the page at this position has not been created yet, in which
				// case neither its category nor frCurrent changes.
				ImagesFragment fill = null;

				// Positions 1 to 7 map to their own fields and every other position, in practice
				// 0, to frImages0, the same mapping getItem and instantiateItem use.
				switch (position) {
				case 1:
					fill = frImages1;
					break;
				case 2:
					fill = frImages2;
					break;
				case 3:
					fill = frImages3;
					break;
				case 4:
					fill = frImages4;
					break;
				case 5:
					fill = frImages5;
					break;
				case 6:
					fill = frImages6;
					break;
				case 7:
					fill = frImages7;
					break;
				default:
					fill = frImages0;
				}

				if (fill != null) {
					fill.setCategory(position);
					frCurrent = fill;
				}
			}
		});

		// One tab per page, eight since getCount returns 8, added in order so a tab's index equals
		// its pager position.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {			
			actionBar.addTab(actionBar.newTab().setIcon(getTabIcon(i)).setTabListener(this));
		}
		
		// Private preferences file that the rating dialog writes "rate" = "true" into when the
		// user chooses to rate now.
		sp1 = getSharedPreferences("rating", MODE_PRIVATE);
		rate = new Dialog(this);
				
		// Ad setup failures are only logged, so the rest of onCreate still runs.
		try{
		setupInterstitials();
		}catch(Exception ex){
			Log.e(TAG,ex.toString());
			ex.printStackTrace();
		}
		
		ServerUtilities.registerWithGCM(getApplicationContext());
		
		if(conf.isCheckForUpdatesAtStartup())
			checkForUpdates();

		AppRater.app_launched(this);
	}	
	
	/**
	 * Obtiene el icono a mostrar en la tab correspondiente.
	 * @param pos Posicion de la solapa.
	 * @return Id del drawable con el icono correspondiente.
	 */
	private int getTabIcon(int pos){
		// Position 0 and any position outside 1 to 7 fall to the default icon, matching the page
		// mapping.
		switch (pos) {
		case 1:
			return R.drawable.avar1_category;
		case 2:
			return R.drawable.ca1_category;
		case 3:
			return R.drawable.an1_category;
		case 4:
			return R.drawable.love1_category;
		case 5:
			return R.drawable.memes_category;
		case 6:
			return R.drawable.monster_category;
		case 7:
			return R.drawable.text_category;
		default:
			return R.drawable.sm_category;
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Favorites and settings open their own activities; any other item goes to the base class.
	    switch (item.getItemId()) {
	    case R.id.action_favorites:	                
	        startActivity(new Intent(this, Favorite.class));
	        return true;
	    case R.id.action_settings:	                
	        startActivity(new Intent(this, MainPreferencesActivity.class));
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag and the service are set the opposite way in onResume, so with the overlay
		// option on, the service is started when this activity leaves the foreground and stopped
		// when it returns.
		MessengerShortcutService.appOnForeground = false;

		if (SystemConfiguration.getInstance(this).isOverlayIconEnabled())
			startService(new Intent(this, MessengerShortcutService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessengerShortcutService.appOnForeground = true;

		if (SystemConfiguration.getInstance(this).isOverlayIconEnabled())
			stopService(new Intent(this, MessengerShortcutService.class));
		
		// Each pending flag is handled once here and then cleared, so the work is not repeated on
		// the next resume.
		if(conf.isPendingImageUpdate()){
			updateImages();
			conf.setPendingImageUpdate(false);
		}
		
		if(conf.isPendingLanguageChange()){
			// Resets the title from resources so that it is read again in the current language.
			setTitle(R.string.app_name);
			conf.setPendingLanguageChange(false);
		}
	}	

	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * After a share a loaded ad is shown and only then closeApp is cleared, so closing it does
		 * not finish the activity; a new interstitial is then requested for the next share or back
		 * press.
		 */
		private OnImageSharedListener onImageSharedListener = new OnImageSharedListener() {
			@Override
			public void onImageShared() {
				// A new ad is requested whether or not one was shown, replacing the interstitial
				// that displayInterstitial checks next.
				if (displayInterstitial())
					closeApp = false;
				try {
					setupInterstitials();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
			}
		};

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);			
		}

		@Override
		public Fragment getItem(int position) {
			ImagesFragment result;
			// Each page is created once and then reused from its field; the listener is set on
			// every call so a page reached by either getItem or instantiateItem gets the same ad
			// handling.
			switch (position) {
			case 1:
				if (frImages1 == null)
					frImages1 = ImagesFragment.newInstance(position);
				result = frImages1;
				break;
			case 2:
				if (frImages2 == null)
					frImages2 = ImagesFragment.newInstance(position);
				result = frImages2;
				break;
			case 3:
				if (frImages3 == null)
					frImages3 = ImagesFragment.newInstance(position);
				result = frImages3;
				break;
			case 4:
				if (frImages4 == null)
					frImages4 = ImagesFragment.newInstance(position);
				result = frImages4;
				break;
			case 5:
				if (frImages5 == null)
					frImages5 = ImagesFragment.newInstance(position);
				result = frImages5;
				break;
			case 6:
				if (frImages6 == null)
					frImages6 = ImagesFragment.newInstance(position);
				result = frImages6;
				break;
			case 7:
				if (frImages7 == null)
					frImages7 = ImagesFragment.newInstance(position);
				result = frImages7;
				break;
			default:
				if (frImages0 == null)
					frImages0 = ImagesFragment.newInstance(position);
				result = frImages0;
			}			
			result.setOnImageSharedListener(onImageSharedListener);
			return result;
		}

		/**
		 * A recreated activity gets its saved pages back from the FragmentManager without getItem,
		 * so every page, new or saved, is kept in its field and gets the listener here.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImagesFragment result = (ImagesFragment) super.instantiateItem(container, position);
			switch (position) {
			case 1:
				frImages1 = result;
				break;
			case 2:
				frImages2 = result;
				break;
			case 3:
				frImages3 = result;
				break;
			case 4:
				frImages4 = result;
				break;
			case 5:
				frImages5 = result;
				break;
			case 6:
				frImages6 = result;
				break;
			case 7:
				frImages7 = result;
				break;
			default:
				frImages0 = result;
			}
			result.setOnImageSharedListener(onImageSharedListener);
			return result;
		}

		@Override
		public int getCount() {
			// Must match the tab loop and the switch cases 0 to 7; a larger count would send the
			// extra positions to frImages0 and the default icon.
			return 8;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The default locale is used so upper-casing follows the current language; position 0
			// gets the categories title and every other position the favorites title.
			Locale l = Locale.getDefault();
			CharSequence result;
			switch (position) {	
			case 0:
				result = getString(R.string.tab_categories).toUpperCase(l);
				break;
			default:
				result = getString(R.string.tab_favorite).toUpperCase(l);
			}
			return result;
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Moving the pager runs the page listener from onCreate, which sets the category and
		// frCurrent for the chosen tab.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Muestra un dialogo indicando que debe valorar la app.
	 * @param title Titulo del dialogo.
	 * @param msg Mensaje.
	 */
    public void show_alert(String title,String msg)
    {
      // "Later" dismisses the rate dialog field and finishes the activity, while "Now" records the
      // choice in the rating preferences and opens this app's store page.
      AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

      // set title
      alertDialogBuilder.setTitle(title);

      // set dialog message
      alertDialogBuilder
        .setMessage(msg)
        .setCancelable(true)
        .setIcon(R.drawable.ic_launcher)
        .setNegativeButton(R.string.btn_later,new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {           
          rate.dismiss();
          finish();
          }
        })
        .setPositiveButton(R.string.btn_now,new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {         
           SharedPreferences.Editor edit1 = sp1.edit();
           edit1.putString("rate","true");
            edit1.commit();

           String appName = getPackageName();      
           try {
                  // The store app's market scheme is tried first; when no app handles it,
                  // ActivityNotFoundException falls back to the store's web page for the same
                  // package id.
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName)));
              } catch (ActivityNotFoundException anfe) {
                  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
              }


          }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

	@Override
	protected int getLayoutResource() {		
		return R.layout.activity_main;
	}

	@Override
	protected int getAdContainerResource() {		
		return R.id.layout_admob;
	}
	
	private void setupInterstitials() {
		// Each call replaces the previous ad object with a new one and starts loading it; isLoaded
		// stays false until that load completes, so a share or back press just after this shows no
		// ad.
		interstitial = new InterstitialAd(this);

		interstitial.setAdUnitId(getString(R.string.id_add_interstitial));

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Trace: after a back press closeApp is still true, so closing the ad finishes;
				// after a share it is false, so closing keeps the activity and restores true for
				// the next ad.
				if(closeApp)
					finish();
				else
					closeApp = true;
			}
		});

		AdRequest adRequestInter = new AdRequest.Builder().build();

		interstitial.loadAd(adRequestInter);
	}
	
	/**
	 * Muestra un intersticial.
	 * @return <i>true</i> si se pudo mostrar el intersticial, <i>false</i> caso contrario.
	 */
	private boolean displayInterstitial() {
		// Returns false without showing anything while the ad is still loading or when its load
		// failed, so callers can fall back.
		boolean result = interstitial.isLoaded();
		if (result) {			
			interstitial.show();
		}
		return result;
	}	
	
	@Override
	public void onBackPressed() {		
		// With a loaded ad the back press only shows the ad and finishing waits for onAdClosed;
		// otherwise the normal back handling runs.
		if (!displayInterstitial())
			super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();	
	}
	
	private void checkForUpdates(){				
		// Tag passed along with the request to the application's request queue.
		String tagJsonArray = "json_check_req_start";					
		JsonObjectRequest req = new JsonObjectRequest("https://updates.example/update.json?dl=1", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only the release date is read; a missing or unparsable field throws and is
					// logged in the catch, so no dialog appears.
					String strDateReleased = response.getString("date_released");
					UpdateInfo result = new UpdateInfo(RemoteDataLoader.parseStringDate(strDateReleased));
					long currentUpdate = conf.getLastUpdated();
					
					// Both values are longs and lastUpdated is the moment of the last completed
					// download, so a release stamp later than that shows the dialog and an equal
					// or earlier one does nothing.
					if(result.getDateReleased() > currentUpdate){
						InfoDialogFragment dialog = new InfoDialogFragment();
						dialog.setOnAcceptDialogListener(new OnAcceptDialogListener() {
							@Override
							public void onAcceptDialog() {
								// Accepting starts the image download under its own request tag.
								downloadUpdate("update_images_req_start");
							}
						});
						dialog.show(getSupportFragmentManager(), InfoDialogFragment.class.getName());						
					}						
					
				} catch (Exception e) {
					Log.e(TAG, e.toString());					
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors are only logged; the user sees nothing.
				VolleyLog.d(TAG, "Error: " + error.getMessage());				
			}
		});
		
		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueque(req, tagJsonArray);		
	}
	
	/**
	 * Descarga las actualizaciones de imagenes.
	 * @param tag Tag.
	 */
	public void downloadUpdate(String tag){
		// Shown until the response or the error arrives; both paths hide it.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.txt_updates_downloading));
		dialog.show();
		
		final DatabaseHandler db = new DatabaseHandler(this);		
		
		JsonObjectRequest req = new JsonObjectRequest("https://updates.example/images.JSON?dl=1", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray jsonImages = response.getJSONArray("images");
					JSONObject jsonImage;
					
					// Each entry becomes an Image with its url and category and is added to the
					// database in turn; if one throws, the entries before it stay stored,
					// lastUpdated is not advanced and the catch logs the error.
					for(int i = 0; i < jsonImages.length(); i++){
						jsonImage = jsonImages.getJSONObject(i);
						int idCategory = jsonImage.getInt("category");
						String url = jsonImage.getString("url");
						
						Image img = new Image(url, null, 0);
						img.setIdCategory(idCategory);						
						db.addImage(img);
					}
					
					// Set only after every entry was added, as the download time rather than the
					// server's release date, and later compared in checkForUpdates.
					conf.setLastUpdated(System.currentTimeMillis());
					// Refreshes the visible page so the new images show without restarting.
					updateImages();
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				} finally{
					dialog.hide();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				dialog.hide();
			}
		});
		
		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueque(req, tag);
	}
	
	/**
	 * Actualiza la vista de imagenes.
	 */
	private void updateImages(){
		// Before any page is selected frCurrent is unset, so the first category page is used.
		if(frCurrent == null)
			frCurrent = frImages0;
		
		// Before the pager's first layout no page exists yet; the pages it then makes read the
		// database themselves.
		if(frCurrent != null)
			frCurrent.updateImages();
	}
}
