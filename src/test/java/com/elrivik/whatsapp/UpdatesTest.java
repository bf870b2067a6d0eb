/*
 * Robolectric tests of the update flow against the local HTTP server in TestSupport, which the
 * app's https requests reach. Before each test the server is started if needed and cleared. It is
 * then given an update.json carrying a release date and an images.JSON listing one image in
 * category 0 and one in category 3. The tests cover the offer at startup, no offer for an older
 * release or with the check off, and the check forced from the settings. They also check that the
 * main screen picks up new images when it resumes or is recreated.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.Preference;

import com.elrivik.whatsapp.fragments.dialogs.InfoDialogFragment;
import com.elrivik.whatsapp.preferences.MainPreferencesActivity;
import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.utils.RemoteDataLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	/**
	 * The release date served in update.json. Setting the last update to one more than its value
	 * from RemoteDataLoader.parseStringDate makes the release count as not newer.
	 */
	private static final String RELEASED = "2026-12-01T10:00:00+0";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SystemConfiguration conf = SystemConfiguration.getInstance(app);
	private final DatabaseHandler db = new DatabaseHandler(app);

	@Before
	public void serveARelease() throws Exception {
		int port = serve();
		served.put("/update.json", "{\"date_released\":\"" + RELEASED + "\"}");
		// a.png and b.png have no entry in served, so the server answers any request for them with
		// 404 and no body.
		served.put("/images.JSON", "{\"images\":[{\"category\":0,\"url\":\"http://127.0.0.1:" + port
				+ "/a.png\"},{\"category\":3,\"url\":\"http://127.0.0.1:" + port + "/b.png\"}]}");
	}

	@After
	public void stopServing() {
		served.clear();
	}

	/**
	 * The offer is the InfoDialogFragment added under its class name, so its presence means a
	 * newer release was offered.
	 */
	private boolean offered(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.class.getName()) != null;
	}

	@Test
	public void aNewerReleaseIsOfferedAtStartAndDownloadedIntoTheCurrentPage() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The startup check must ask for update.json with dl=1 as the query.
		waitFor(() -> offered(main));
		assertTrue(requested.contains("/update.json?dl=1"));

		// Accepting the offer must show the downloading progress dialog. Once the last update time
		// is set, categories 0 and 3 must each hold one image, and page 0 must show 3 items: two
		// bundled plus the new one.
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.txt_updates_downloading),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitFor(() -> conf.getLastUpdated() > 0);
		assertTrue(requested.contains("/images.JSON?dl=1"));
		assertEquals(1, db.getImages(0).size());
		assertEquals(1, db.getImages(3).size());
		assertEquals(3, pageImages(main, 0).size());
	}

	@Test
	public void nothingIsOfferedForAnOlderReleaseOrWithTheCheckOff() throws Exception {
		// The check still runs, and ten rounds of sleeping and running the looper give any offer
		// time to appear before asserting that none did.
		conf.setLastUpdated(RemoteDataLoader.parseStringDate(RELEASED) + 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> requested.contains("/update.json?dl=1"));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(offered(main));

		// With the startup check off, no request may reach the server within 200 ms.
		requested.clear();
		conf.setCheckForUpdatesAtStartup(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(200);
		assertTrue(requested.isEmpty());
	}

	@Test
	public void theSettingsCheckDownloadsAndTheMainScreenRefreshesOnReturn() throws Exception {
		// The startup check is off so that only the settings button sends requests.
		conf.setCheckForUpdatesAtStartup(false);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		Preference force = settings.findPreference(settings.getString(R.string.pref_key_force_update));

		// The forced check must show the checking dialog and download without an offer. It must
		// then mark an image update as pending and toast txt_updated.
		force.getOnPreferenceClickListener().onPreferenceClick(force);
		assertEquals(settings.getString(R.string.txt_updates_checking),
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitFor(() -> conf.isPendingImageUpdate());
		assertEquals(settings.getString(R.string.txt_updated), ShadowToast.getTextOfLatestToast());
		assertEquals(1, db.getImages(3).size());

		// Resuming the main screen must reload page 0 to 3 items and clear the pending flag.
		main.pause().resume();
		assertEquals(3, pageImages(main.get(), 0).size());
		assertFalse(conf.isPendingImageUpdate());

		// Recreating the screen also clears a pending flag. Downloading again with this request
		// name must then raise page 0 from 3 to 4 items.
		conf.setPendingImageUpdate(true);
		main.recreate();
		assertFalse(conf.isPendingImageUpdate());
		main.get().downloadUpdate("update_images_req_start");
		waitFor(() -> pageImages(main.get(), 0).size() == 4);

		// With the last update past the release, the forced check must end in the no-updates
		// toast.
		conf.setLastUpdated(RemoteDataLoader.parseStringDate(RELEASED) + 1);
		force.getOnPreferenceClickListener().onPreferenceClick(force);
		waitFor(() -> settings.getString(R.string.txt_no_updates_available).equals(ShadowToast.getTextOfLatestToast()));
	}
}
