/*
 * Settings screen that loads its preferences from XML, fills first-run defaults for the language
 * and share-target lists, and copies each changed setting into the SystemConfiguration singleton
 * through onSharedPreferenceChanged. The change listener is registered in onResume and removed in
 * onPause, so only edits made while the screen is visible are copied. The static getters read the
 * default shared preferences with the DEF_ values as fallbacks, so other code can query settings
 * without this activity. checkForUpdates fetches a release date with Volley and, when it is newer
 * than the stored last-update time, calls downloadUpdate, which adds each listed image to the
 * database and records the update time.
 */
package com.elrivik.whatsapp.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elrivik.whatsapp.AppsActivity;
import com.elrivik.whatsapp.DatabaseHandler;
import com.elrivik.whatsapp.MoreAppsActivity;
import com.elrivik.whatsapp.MyApplication;
import com.elrivik.whatsapp.services.MessengerShortcutService;
import com.elrivik.whatsapp.update.Image;
import com.elrivik.whatsapp.update.UpdateInfo;
import com.elrivik.whatsapp.utils.RemoteDataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import stickers.whatsapp.emoji.images.R;

public class MainPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	protected static final String TAG = "MainPreferencesActivity";
	private static boolean DEF_APPS_ICON = true;
	private static boolean DEF_WHATSAPP_ICON = true;
	/**
	 * Also the fallback in getShareUsing and the value searched for in share_packages on first
	 * run.
	 */
	private static String DEF_SHARE_USING=AppConstants.WHATSAPP_PACKAGE;
	private static boolean DEF_CHECK_UPDATES_STARTUP = true;
	
	/**
	 * These keys come from string resources, so they are filled in onCreate before any
	 * findPreference call or comparison in onSharedPreferenceChanged.
	 */
	private String KEY_APPS_ICON;
	private String KEY_WHATSAPP_ICON;
	private String KEY_LANGUAGE;
	private String KEY_SHARE_USING;
	private String KEY_CHECK_UPDATES_STARTUP;

	private SystemConfiguration conf;

	private SharedPreferences sp;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Kept so that onResume and onPause can register and unregister this activity as the
		// change listener.
		sp = this.getPreferenceScreen().getSharedPreferences();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		setTitle(R.string.action_settings);

		KEY_LANGUAGE = getString(R.string.pref_key_change_language);
		KEY_APPS_ICON = getString(R.string.pref_key_place_apps_icon);
		KEY_WHATSAPP_ICON = getString(R.string.pref_key_place_whatsapp_icon);
		KEY_SHARE_USING =  getString(R.string.pref_key_share_using);
		KEY_CHECK_UPDATES_STARTUP = getString(R.string.pref_key_check_updates);

		conf = SystemConfiguration.getInstance(this);

		conf.changeApplicationLanguage();

		ListPreference prefLanguage = (ListPreference) findPreference(KEY_LANGUAGE);

		//If null is the first block
		if(prefLanguage.getValue() == null){
			//Get default language
			String defaultLanguage = SystemConfiguration.getInstance(this).getLanguage();
			// Linear search for the configured language code; the loop leaves index at
			// values.length when nothing matches. Example: with codes {en, es, fr} and language
			// es, index stops at 1; with de it reaches 3 and is reset to 0 below, so the first
			// entry is chosen.
			String[] values = getResources().getStringArray(R.array.languages_codes);
			//Find the default language default represents the first entry
			int index = 0;
			for(index = 0;index < values.length;index++){
				if(values[index].equals(defaultLanguage)){
					break;
				}
			}	

			//If index equals length that means that no has been match no default
			if(index == values.length){
				index = 0;
			}

			// Setting the value stores it, but the change listener is only registered in onResume,
			// so this first-run write does not trigger the language restart in
			// onSharedPreferenceChanged.
			prefLanguage.setValueIndex(index);
		}

		//If null is the first block
		ListPreference prefShareUsing = (ListPreference) findPreference(KEY_SHARE_USING);
		if(prefShareUsing.getValue() == null){
			String[] values = getResources().getStringArray(R.array.share_packages);
			//Find the default share package, default represents the first entry
			int index = 0;
			for(index = 0;index < values.length;index++){
				if(values[index].equals(DEF_SHARE_USING)){
					break;
				}
			}	

			// Same search as for the language, with the no-match case folded into a ternary that
			// falls back to index 0.
			prefShareUsing.setValueIndex(index != values.length  ? index :0);

			// The summary is looked up from DEF_SHARE_USING, not from the value at index 0, so if
			// DEF_SHARE_USING is absent from share_packages the summary shows share_default.
			updateShareUsingPreferenceSummary(prefShareUsing, DEF_SHARE_USING);

		}else{
			//Get the updated position set it and update the summary
			updateShareUsingPreferenceSummary(prefShareUsing, getShareUsing(this));
		}

		Preference prefApps = findPreference(getString(R.string.pref_key_select_apps));
		prefApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(MainPreferencesActivity.this, AppsActivity.class));
				return true;
			}
		});

		Preference prefMoreApps = findPreference(getString(R.string.pref_key_more_apps));
		prefMoreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(MainPreferencesActivity.this, MoreAppsActivity.class));
				return true;
			}
		});

		Preference prefCheckUpdates = findPreference(getString(R.string.pref_key_force_update));
		prefCheckUpdates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Starts the network check; returning true marks the click as handled.
				MainPreferencesActivity.this.checkForUpdates();
				return true;
			}
		});
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// A language change restarts the screen: this instance finishes with RESULT_OK and a new
		// one starts with no transition animation, so it is rebuilt in the new language.
		if(key.equals(KEY_LANGUAGE)){
			//Get default language
			String value = sharedPreferences.getString(KEY_LANGUAGE, 
					SystemConfiguration.getInstance(getApplicationContext()).getLanguage());
			// The fallback passed to getString is the currently configured language, used only if
			// the key is absent.
			conf.setLanguage(value);
			conf.changeApplicationLanguage();
			//Restart activity by force
			setResult(Activity.RESULT_OK);
			finish();
			startActivity(new Intent(getApplicationContext(), MainPreferencesActivity.class));
			overridePendingTransition(0, 0);
		}else if(key.equals(KEY_APPS_ICON)){
			// The remaining keys only copy their new value into SystemConfiguration; any key not
			// listed here is ignored.
			conf.setPlaceAppsIcon(getAppsIconEnabled(this));
		}else if(key.equals(KEY_WHATSAPP_ICON)){
			conf.setPlaceWhatsAppIcon(getWhatsAppIconEnabled(this));
		}
		else if(key.equals(KEY_SHARE_USING)){
			String value =  getShareUsing(this);
			conf.setShareUsing(value);
			// The preference is found by the changed key so that its summary follows the newly
			// chosen package.
			Preference pref = getPreferenceManager().findPreference(key);
			updateShareUsingPreferenceSummary(pref, value);
		}else if(key.equals(KEY_CHECK_UPDATES_STARTUP)){
			conf.setCheckForUpdatesAtStartup(isCheckUpdatesAtStartupEnabled(this));
		}
	}

	/**
	 * Maps a package to its display name by position: share_names and share_packages are parallel
	 * arrays, and names[pos] is read only when a match was found. Example: with packages {a, b}
	 * and value b, pos is 1 and the summary is names[1]; an unknown value leaves pos at 2 and
	 * shows share_default.
	 */
	private void updateShareUsingPreferenceSummary(Preference pref,String value){
		String[] names = getResources().getStringArray(R.array.share_names);
		String[] packages = getResources().getStringArray(R.array.share_packages);
		//Find position onf the package
		int pos = 0;
		for(pos = 0; pos < packages.length; pos++){
			if(packages[pos].equals(value)){
				break;
			}
		}	

		if(pos < packages.length){
			String name = names[pos];
			pref.setSummary(name);
		}else{
			pref.setSummary(getString(R.string.share_default));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow acts like Back and is consumed here; every other item is passed to the
		// superclass.
		boolean onSuper = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			onSuper = false;
			break;

		default:
			break;
		}



		return onSuper ? super.onOptionsItemSelected(item) : true;
	}

	@Override
	protected void onPause() {
		// On leaving the screen the service's static appOnForeground flag is cleared and, if the
		// icon setting is on, the service is started; onResume reverses both steps.
		MessengerShortcutService.appOnForeground = false;
		if(SystemConfiguration.getInstance(this).isPlaceWhatsAppIcon()){
			startService(new Intent(this,MessengerShortcutService.class));
		}
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();

	}

	@Override
	protected void onResume() {
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(KEY_WHATSAPP_ICON);
		// Refreshes the checkbox from storage, because setWhatsAppIconEnabled can change that key
		// without going through this screen.
		pref.setChecked(getWhatsAppIconEnabled(this));

		MessengerShortcutService.appOnForeground = true;
		if(SystemConfiguration.getInstance(this).isPlaceWhatsAppIcon()){
			stopService(new Intent(this,MessengerShortcutService.class));
		}
		sp.registerOnSharedPreferenceChangeListener(this);
		super.onResume();

	}

	/**
	 * These getters read the default shared preferences directly, so they work from any Context
	 * and return the DEF_ value when the key was never written.
	 */
	public static boolean isCheckUpdatesAtStartupEnabled(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.pref_key_check_updates), 
						DEF_CHECK_UPDATES_STARTUP);
	}
	
	public static boolean getAppsIconEnabled(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.pref_key_place_apps_icon), 
						DEF_APPS_ICON);
	}


	public static boolean getWhatsAppIconEnabled(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.pref_key_place_whatsapp_icon), 
						DEF_WHATSAPP_ICON);
	}

	public static void setWhatsAppIconEnabled(Context context,boolean value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(context.getString(R.string.pref_key_place_whatsapp_icon), 
						value);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	public static String getShareUsing(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(context.getString(R.string.pref_key_share_using), 
						DEF_SHARE_USING);
	}

	/**
	 * Shows a progress dialog, which both the success and the error callbacks hide, then requests
	 * the update JSON and reads its date_released string.
	 */
	public void checkForUpdates(){
		// Tag used to cancel the request
		String tagJsonArray = "update_check_req";

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.txt_updates_checking));
		dialog.show();

		JsonObjectRequest req = new JsonObjectRequest(AppConstants.URL_CHECK_UPDATES,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							dialog.hide();

							// If the field is missing or cannot be parsed, the exception is only
							// logged, and neither the download nor the no-update toast happens.
							String strDateReleased = response.getString("date_released");
							UpdateInfo result = new UpdateInfo(RemoteDataLoader.parseStringDate(strDateReleased));
							//Get the last updated
							long currentUpdate = conf.getLastUpdated();
							// A release date equal to the stored last-update value counts as no
							// update and shows the toast.
							if(result.getDateReleased() > currentUpdate){ //There is a new update
								downloadUpdate(MainPreferencesActivity.this, "update_images_req");
							}else{
								//Notify there are no update
								Toast.makeText(MainPreferencesActivity.this, R.string.txt_no_updates_available, Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							Log.e(TAG, e.toString());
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
		MyApplication.getInstance().addToRequestQueque(req, tagJsonArray);
	}

	/**
	 * Downloads the image list and adds one database row per entry with its url and category id;
	 * the tag is used when queuing the Volley request.
	 */
	public void downloadUpdate(Context context,String tag){

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.txt_updates_downloading));
		dialog.show();

		final DatabaseHandler db = new DatabaseHandler(context);
		JsonObjectRequest req = new JsonObjectRequest(AppConstants.URL_IMAGES_UPDATE,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray jsonImages = response.getJSONArray("images");
							// Each entry needs an integer category and a string url; a bad entry
							// throws, which ends the loop with earlier rows already added and
							// skips the timestamp update below.
							for(int i = 0;i < jsonImages.length();i++){
								JSONObject jsonImage = jsonImages.getJSONObject(i);
								int idCategory  = jsonImage.getInt("category");
								String url = jsonImage.getString("url");

								Image img = new Image(url, null, 0);
								img.setIdCategory(idCategory);
								db.addImage(img);
							}

							// Recording the current time is what later checks compare release
							// dates against; it is reached only after every entry was added.
							conf.setLastUpdated(System.currentTimeMillis());
							conf.setPendingImageUpdate(true);

							Toast.makeText(MainPreferencesActivity.this, R.string.txt_updated, Toast.LENGTH_SHORT).show();


						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}finally {
							// The finally block hides the dialog whether or not parsing succeeded,
							// while the error listener covers network failures.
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
}
