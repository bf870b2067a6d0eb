/*
 * Robolectric tests of the more-apps screen, opened the way the settings open it. A local server
 * from TestSupport answers with the app list JSON and one store page per app; the tests check that
 * rows are filled from those pages, that a tap opens the app's link, and that an unreadable list
 * shows the error toast and leaves no rows.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivik.whatsapp.preferences.MainPreferencesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	@After
	public void stopServing() {
		// Clears the served pages so one test's responses cannot answer the next test's requests.
		served.clear();
	}

	private static String page(String title, String description) {
		return "<html><body><div class=\"document-title\"><div>" + title + "</div></div>"
				+ "<div class=\"cover-container\"><img src=\"http://127.0.0.1:9/icon.png-rw\"></div>"
				+ "<div class=\"id-app-orig-desc\">" + description + "</div></body></html>";
	}

	/**
	 * Goes through the real more-apps preference click, checks it targets MoreAppsActivity, and
	 * builds the screen from that same intent.
	 */
	private MoreAppsActivity openFromTheSettings() {
		MainPreferencesActivity settings = Robolectric.buildActivity(MainPreferencesActivity.class).setup().get();
		Preference more = settings.findPreference(settings.getString(R.string.pref_key_more_apps));
		more.getOnPreferenceClickListener().onPreferenceClick(more);
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(MoreAppsActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
	}

	@Test
	public void theListShowsEachAppFromItsStorePageAndATapOpensIt() throws Exception {
		String store = "http://127.0.0.1:" + serve();
		// One menu whose atributos each give a name and, in valor, the store link; two entries
		// should give two rows.
		served.put("/appwall_1.json", "{\"menus\":[{\"atributos\":["
				+ "{\"name\":\"chat\",\"valor\":\"" + store + "/chat?id=chat\"},"
				+ "{\"name\":\"game\",\"valor\":\"" + store + "/game?id=game\"}]}]}");
		served.put("/chat", page("Chat Pro", "Talk to friends"));
		served.put("/game", page("Game Max", "Play all day"));

		MoreAppsActivity screen = openFromTheSettings();
		final ListView list = (ListView) screen.findViewById(R.id.lv_apps);
		// Loading runs off the main thread, so the test waits until both rows are in.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The list is fetched with "?dl=1" appended to its path.
		assertTrue(requested.contains("/appwall_1.json?dl=1"));

		// Position 1 is the second entry, "game", so its row holds the /game page's title and
		// description.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Game Max", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Play all day", ((TextView) row.findViewById(R.id.tvDescription)).getText().toString());
		assertNotNull(row.findViewById(R.id.ivIcon));

		// A tap opens ACTION_VIEW on the entry's valor link.
		row.performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(store + "/game?id=game", view.getDataString());
	}

	@Test
	public void aListThatCannotBeReadShowsTheErrorAndNoApps() throws Exception {
		// No path is registered, so the list request gets no JSON back.
		serve();
		MoreAppsActivity screen = openFromTheSettings();
		final String error = screen.getString(R.string.ktl_error_generic_loading);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the adapter stays empty.
		assertEquals(0, ((ListView) screen.findViewById(R.id.lv_apps)).getAdapter().getCount());
	}
}
