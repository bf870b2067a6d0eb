/*
 * Holds app-wide constants: numeric category ids 0 to 7, the package name used as the default
 * share target, preference and temporary file names, and the remote JSON endpoints for the
 * more-apps list, the update check and the image list.
 */
package com.elrivik.whatsapp.preferences;

public class AppConstants {

	public static final boolean LOG = true;

	public static final int CATEGORY_EMOTICONOS = 0;
	public static final int CATEGORY_STICKERS= 1;
	public static final int CATEGORY_CARAS = 2;
	public static final int CATEGORY_ANIMALES = 3;
	public static final int CATEGORY_LOVE = 4;
	public static final int CATEGORY_MEMES = 5;
	public static final int CATEGORY_MONSTER = 6;
	public static final int CATEGORY_TEXT = 7;

	//Package
	public static final String WHATSAPP_PACKAGE = "com.whatsapp";

	public static final String PARAM_LAST_UPDATED = "last_updated";

	public static final String HOME_SCREEN_SHORTCUT_ADDED = "shortcut_added";

	public static final String LANGUAGE = "language";

	//Temp folder
	public static final String TEMP_FOLDER = "tmp_stickers_app";
	public static final String TEMP_NAME = "tmp_name.png";

	/**
	 * checkForUpdates and downloadUpdate in MainPreferencesActivity request the last two
	 * endpoints.
	 */
	public static final String URL_MORE_APPS = "https://files.example/appwall_1.json";
	public static final String URL_CHECK_UPDATES = "https://files.example/update.json";	
	public static final String URL_IMAGES_UPDATE= "https://files.example/images.JSON";
}
