/*
 * Robolectric tests of the settings screen and what its preferences drive: opening from the main
 * menu, a language change that restarts the settings and retitles the main screen, the stored
 * language applied at start, the chosen share app, the toggles read by SystemConfiguration and the
 * main screen's service, and the select-apps list with its overlay boxes. Every test reads the
 * same SystemConfiguration the screens write to.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivik.whatsapp.preferences.MainPreferencesActivity;
import com.elrivik.whatsapp.preferences.SystemConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * getInstance keeps one object per application context, so this is the instance the screens
	 * read and write.
	 */
	private final SystemConfiguration conf = SystemConfiguration.getInstance(app);

	/**
	 * Opens the settings through the main menu item and checks the started intent before building
	 * the screen from it.
	 */
	private MainPreferencesActivity openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MainPreferencesActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(MainPreferencesActivity.class, open).setup().get();
	}

	private Preference pref(MainPreferencesActivity settings, int key) {
		return settings.findPreference(settings.getString(key));
	}

	@Test
	public void theSettingsOpenFromTheMenuWithEveryPreference() {
		MainPreferencesActivity settings = openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(settings.getString(R.string.action_settings), settings.getTitle().toString());
		for (int key : new int[] { R.string.pref_key_change_language, R.string.pref_key_place_apps_icon,
				R.string.pref_key_place_whatsapp_icon, R.string.pref_key_check_updates,
				R.string.pref_key_select_apps, R.string.pref_key_more_apps, R.string.pref_key_force_update })
			assertNotNull(pref(settings, key));
		assertEquals("en", ((ListPreference) pref(settings, R.string.pref_key_change_language)).getValue());
		// The share summary shows the chosen app's label, here the default one.
		assertEquals("WhatsApp", pref(settings, R.string.pref_key_share_using).getSummary());

		ListPreference share = (ListPreference) pref(settings, R.string.pref_key_share_using);
		// An unknown package is stored directly; a freshly opened screen then shows the
		// share_default summary instead of a label.
		share.getSharedPreferences().edit().putString(share.getKey(), "com.unknown").commit();
		MainPreferencesActivity again = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		assertEquals(again.getString(R.string.share_default), pref(again, R.string.pref_key_share_using).getSummary());
	}

	@Test
	public void aNewLanguageRestartsTheSettingsAndRetitlesTheMainScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainPreferencesActivity settings = openSettings(main.get());
		((ListPreference) pref(settings, R.string.pref_key_change_language)).setValue("es");

		// Picking a language stores it in SystemConfiguration, finishes this screen and starts it
		// again, and the restarted screen is already in Spanish.
		assertTrue(settings.isFinishing());
		assertEquals("es", conf.getLanguage());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		MainPreferencesActivity restarted = Robolectric.buildActivity(MainPreferencesActivity.class, restart).setup().get();
		assertEquals("Idioma", pref(restarted, R.string.pref_key_change_language).getTitle());

		// Pausing and resuming the main screen applies the pending change: its title turns Spanish
		// and the flag is cleared.
		main.pause().resume();
		assertEquals("Stickers para WhatsApp", main.get().getTitle().toString());
		assertFalse(conf.isPendingLanguageChange());
	}

	@Test
	public void theStoredLanguageIsAppliedWhenTheAppStarts() {
		// setLanguage stores the code; running the application's onCreate again calls
		// changeApplicationLanguage, so the app's strings resolve in Spanish.
		conf.setLanguage("es");
		app.onCreate();
		assertEquals("Favoritos", app.getString(R.string.tab_favorite));
	}

	@Test
	public void theChosenShareAppTakesTheNextShare() throws Exception {
		// Registers a package that can take the share, so resolveActivity finds it and shareImage
		// does not fall back to the chooser.
		installShareTarget("org.telegram.messenger");
		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		((ListPreference) pref(settings, R.string.pref_key_share_using)).setValue("org.telegram.messenger");
		assertEquals("Telegram", pref(settings, R.string.pref_key_share_using).getSummary());

		conf.shareImage(settings, Uri.parse("file:///sticker.png"));
		assertEquals("org.telegram.messenger", lastShare(settings).getPackage());
	}

	@Test
	public void theTogglesReachTheConfigurationAndTheScreens() {
		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		((CheckBoxPreference) pref(settings, R.string.pref_key_check_updates)).setChecked(false);
		// Unchecking writes through, so SystemConfiguration reads false.
		assertFalse(conf.isCheckForUpdatesAtStartup());

		((CheckBoxPreference) pref(settings, R.string.pref_key_place_whatsapp_icon)).setChecked(false);
		// Still true because isOverlayIconEnabled is the OR of both icon settings and the apps
		// icon is still on; a paused main screen then starts a service.
		assertTrue(conf.isOverlayIconEnabled());
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertNotNull(shadowOf(app).getNextStartedService());

		((CheckBoxPreference) pref(settings, R.string.pref_key_place_apps_icon)).setChecked(false);
		// With both icons off the OR is false, and pausing the main screen starts no service.
		assertFalse(conf.isOverlayIconEnabled());
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void selectAppsListsTheLaunchableAppsAndKeepsTheirOverlayState() throws Exception {
		// Installs a fake package with a MAIN/LAUNCHER activity so it has a launch intent and
		// InstalledAppsFragment lists it.
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.chat";
		other.versionName = "2.1";
		shadowOf(app.getPackageManager()).installPackage(other);
		ComponentName launcher = new ComponentName("com.example.chat", "com.example.chat.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		Preference select = pref(settings, R.string.pref_key_select_apps);
		select.getOnPreferenceClickListener().onPreferenceClick(select);
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(AppsActivity.class.getName(), open.getComponent().getClassName());

		ListView list = appList(open);
		CheckBox box = (CheckBox) rowOf(list, "com.example.chat").findViewById(R.id.btn_lock_app);
		assertFalse(box.isChecked());
		// Clicking the box stores the overlay flag for that package.
		box.performClick();
		assertTrue(conf.isOverlayApp("com.example.chat"));

		// A new screen reads the stored flag, so the box starts checked; the test app itself is
		// listed too, and the name line ends with the version name.
		ListView reopened = appList(open);
		assertTrue(((CheckBox) rowOf(reopened, "com.example.chat").findViewById(R.id.btn_lock_app)).isChecked());
		assertNotNull(rowOf(reopened, app.getPackageName()));
		assertTrue(((TextView) rowOf(reopened, "com.example.chat").findViewById(R.id.lblName)).getText().toString().endsWith(" 2.1"));
	}

	private ListView appList(Intent open) {
		AppsActivity apps = Robolectric.buildActivity(AppsActivity.class, open).setup().get();
		// Runs the pending main-thread tasks so the list is filled before it is read.
		ShadowLooper.idleMainLooper();
		return (ListView) apps.findViewById(android.R.id.list);
	}

	/**
	 * Builds every row fresh and matches its lblInfo text against the package; null when no row
	 * matches.
	 */
	private android.view.View rowOf(ListView list, String pkg) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (pkg.equals(((TextView) row.findViewById(R.id.lblInfo)).getText().toString()))
				return row;
		}
		return null;
	}
}
