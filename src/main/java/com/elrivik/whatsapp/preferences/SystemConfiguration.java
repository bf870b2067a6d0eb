package com.elrivik.whatsapp.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.elrivik.whatsapp.Splash;
import com.elrivik.whatsapp.update.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import stickers.whatsapp.emoji.images.R;

/**
 * The app's settings and state, kept in their own preferences file. The settings screen mirrors
 * its values here; until it has, each setting has the screen's default.
 */
public class SystemConfiguration {

	private static final String TAG = "SystemConfiguration";
	private static final String PREFS_NAME = "system_configuration";
	private static final String KEY_CHECK_UPDATES_STARTUP = "check_updates_startup";
	private static final String KEY_PLACE_WHATSAPP_ICON = "place_whatsapp_icon";
	private static final String KEY_PLACE_APPS_ICON = "place_apps_icon";
	private static final String KEY_PENDING_IMAGE_UPDATE = "pending_image_update";
	private static final String KEY_PENDING_LANGUAGE_CHANGE = "pending_language_change";
	private static final String KEY_SHARE_USING = "share_using";
	private static final String KEY_OVERLAY_APP = "overlay_app_";

	/**
	 * Bundled stickers per category, indexed by the AppConstants.CATEGORY_ values.
	 */
	private static final int[][] IMAGE_RESOURCES = {
			{ R.drawable.emoticon_1, R.drawable.emoticon_2 },
			{ R.drawable.sticker_1, R.drawable.sticker_2 },
			{ R.drawable.face_1, R.drawable.face_2 },
			{ R.drawable.animal_1, R.drawable.animal_2 },
			{ R.drawable.love_1, R.drawable.love_2 },
			{ R.drawable.meme_1, R.drawable.meme_2 },
			{ R.drawable.monster_1, R.drawable.monster_2 },
			{ R.drawable.text_1, R.drawable.text_2 } };

	private static SystemConfiguration instance;

	private final Context context;
	private final SharedPreferences prefs;

	private SystemConfiguration(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application object.
	 */
	public static SystemConfiguration getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application)
			instance = new SystemConfiguration(application);
		return instance;
	}

	public boolean isCheckForUpdatesAtStartup() {
		return prefs.getBoolean(KEY_CHECK_UPDATES_STARTUP,
				MainPreferencesActivity.isCheckUpdatesAtStartupEnabled(context));
	}

	public void setCheckForUpdatesAtStartup(boolean value) {
		prefs.edit().putBoolean(KEY_CHECK_UPDATES_STARTUP, value).commit();
	}

	/**
	 * True while either icon setting is on.
	 */
	public boolean isOverlayIconEnabled() {
		return isPlaceWhatsAppIcon()
				|| prefs.getBoolean(KEY_PLACE_APPS_ICON, MainPreferencesActivity.getAppsIconEnabled(context));
	}

	public boolean isPlaceWhatsAppIcon() {
		return prefs.getBoolean(KEY_PLACE_WHATSAPP_ICON, MainPreferencesActivity.getWhatsAppIconEnabled(context));
	}

	public void setPlaceWhatsAppIcon(boolean value) {
		prefs.edit().putBoolean(KEY_PLACE_WHATSAPP_ICON, value).commit();
	}

	public void setPlaceAppsIcon(boolean value) {
		prefs.edit().putBoolean(KEY_PLACE_APPS_ICON, value).commit();
	}

	public boolean isPendingImageUpdate() {
		return prefs.getBoolean(KEY_PENDING_IMAGE_UPDATE, false);
	}

	public void setPendingImageUpdate(boolean value) {
		prefs.edit().putBoolean(KEY_PENDING_IMAGE_UPDATE, value).commit();
	}

	public boolean isPendingLanguageChange() {
		return prefs.getBoolean(KEY_PENDING_LANGUAGE_CHANGE, false);
	}

	public void setPendingLanguageChange(boolean value) {
		prefs.edit().putBoolean(KEY_PENDING_LANGUAGE_CHANGE, value).commit();
	}

	/**
	 * Time of the last image update in epoch milliseconds, 0 before the first.
	 */
	public long getLastUpdated() {
		return prefs.getLong(AppConstants.PARAM_LAST_UPDATED, 0);
	}

	public void setLastUpdated(long value) {
		prefs.edit().putLong(AppConstants.PARAM_LAST_UPDATED, value).commit();
	}

	/**
	 * The chosen language code, or the device's language until one is chosen.
	 */
	public String getLanguage() {
		return prefs.getString(AppConstants.LANGUAGE, Locale.getDefault().getLanguage());
	}

	/**
	 * Stores the language and marks a pending language change for the screens already open.
	 */
	public void setLanguage(String language) {
		prefs.edit().putString(AppConstants.LANGUAGE, language)
				.putBoolean(KEY_PENDING_LANGUAGE_CHANGE, true).commit();
	}

	/**
	 * Puts the chosen language into the app's resources; with none chosen the device's stays.
	 */
	public void changeApplicationLanguage() {
		if (!prefs.contains(AppConstants.LANGUAGE))
			return;

		Locale locale = new Locale(getLanguage());
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public void setShareUsing(String packageName) {
		prefs.edit().putString(KEY_SHARE_USING, packageName).commit();
	}

	/**
	 * Sends the image to the chosen app, or through the system chooser when that app is not
	 * installed.
	 */
	public void shareImage(Activity activity, Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setPackage(prefs.getString(KEY_SHARE_USING, MainPreferencesActivity.getShareUsing(context)));

		if (share.resolveActivity(activity.getPackageManager()) == null) {
			share.setPackage(null);
			share = Intent.createChooser(share, null);
		}
		activity.startActivity(share);
	}

	public void setOverlayApp(String packageName, boolean overlay) {
		prefs.edit().putBoolean(KEY_OVERLAY_APP + packageName, overlay).commit();
	}

	public boolean isOverlayApp(String packageName) {
		return prefs.getBoolean(KEY_OVERLAY_APP + packageName, false);
	}

	/**
	 * Writes the bitmap as a PNG to the temp file on external storage and returns its path.
	 */
	public static String copyBitmapToSDCard(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), AppConstants.TEMP_FOLDER);
		dir.mkdirs();
		File file = new File(dir, AppConstants.TEMP_NAME);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
		return file.getAbsolutePath();
	}

	/**
	 * The category's bundled stickers; an unknown category gives an empty list.
	 */
	public static ArrayList<Image> getImageResources(int category) {
		ArrayList<Image> images = new ArrayList<Image>();
		if (category >= 0 && category < IMAGE_RESOURCES.length) {
			for (int id : IMAGE_RESOURCES[category]) {
				Image image = new Image(null, null, id);
				image.setIdCategory(category);
				images.add(image);
			}
		}
		return images;
	}

	public static boolean isHomeScreenShortcutInstalled(Context context) {
		return getInstance(context).prefs.getBoolean(AppConstants.HOME_SCREEN_SHORTCUT_ADDED, false);
	}

	/**
	 * Asks the launcher for a home-screen shortcut that opens the splash screen, and records that
	 * it was asked.
	 */
	public static void addShortcut(Context context) {
		Intent shortcutIntent = new Intent(context, Splash.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(install);

		getInstance(context).prefs.edit().putBoolean(AppConstants.HOME_SCREEN_SHORTCUT_ADDED, true).commit();
	}
}
