/*
 * Robolectric tests of the splash screen and of browsing the main screen's tabs and pages. The
 * splash test counts launcher INSTALL_SHORTCUT broadcasts to check that the shortcut is asked for
 * only once. It touches the splash repeatedly because the splash opens the main screen from its
 * own thread. The browse test seeds one downloaded image and checks that tabs and ViewPager pages
 * stay in step. It also checks that a page lists its bundled stickers before its downloaded ones.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.widget.GridView;

import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.update.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class StartAndBrowseTest {

	/**
	 * Counts every shortcut install broadcast the application has sent so far, which shows whether
	 * a later splash asked again.
	 */
	private int shortcutRequests() {
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				n++;
		return n;
	}

	/** Touches the splash until its thread has opened the main screen. */
	private Intent touchUntilMainOpens(Splash splash) throws Exception {
		Intent next = null;
		// Up to 200 touches, 10 ms apart, give the splash thread about two seconds to start the
		// next activity. A null result means nothing was started in that time.
		for (int i = 0; i < 200 && next == null; i++) {
			splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Thread.sleep(10);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void splashAsksForTheShortcutOnceAndOpensTheMainScreenOnATouch() throws Exception {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertNotNull(splash.findViewById(R.id.RootView));
		// The single request must carry the app's name and open the splash itself from the
		// launcher.
		assertEquals(1, shortcutRequests());
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(splash.getString(R.string.app_name), request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Splash.class.getName(), opens.getComponent().getClassName());

		Intent next = touchUntilMainOpens(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second splash that also opens the main screen must leave the count at 1.
		touchUntilMainOpens(Robolectric.buildActivity(Splash.class).setup().get());
		assertEquals(1, shortcutRequests());

		// After back is pressed, touching the splash must start nothing.
		Splash left = Robolectric.buildActivity(Splash.class).setup().get();
		left.onBackPressed();
		assertNull(touchUntilMainOpens(left));
	}

	@Test
	public void eachTabAndPageShowsItsCategoryWithItsDownloadedImages() {
		Image downloaded = new Image("http://127.0.0.1:9/meme.png");
		downloaded.setIdCategory(5);
		// One downloaded image in category 5 must show after that page's two bundled stickers.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addImage(downloaded);

		// visible() lays the views out, which lets the grid below have a height and child views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		ActionBar bar = main.getSupportActionBar();
		assertEquals(8, bar.getTabCount());
		for (int i = 0; i < 8; i++)
			assertNotNull(bar.getTabAt(i).getIcon());

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Selecting tab 5 must move the pager to page 5 once the looper runs.
		bar.selectTab(bar.getTabAt(5));
		ShadowLooper.idleMainLooper();
		assertEquals(5, pager.getCurrentItem());
		List<Image> shown = pageImages(main, 5);
		assertEquals(3, shown.size());
		assertEquals(R.drawable.meme_1, shown.get(0).getIdResource());
		assertEquals(R.drawable.meme_2, shown.get(1).getIdResource());
		assertEquals("http://127.0.0.1:9/meme.png", shown.get(2).getUrl());
		GridView grid = pageGrid(main, 5);
		// The grid must be laid out with one child view for each of its 3 items.
		assertTrue(grid.getHeight() > 0);
		assertEquals(3, grid.getChildCount());

		// Moving the pager must also select the matching tab, so tabs and pages stay in step both
		// ways.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, bar.getSelectedNavigationIndex());
		assertEquals(R.drawable.face_1, pageImages(main, 2).get(0).getIdResource());
		assertEquals(2, pageImages(main, 2).size());

		// Category 8, one past the last of the 8 tabs, has no bundled images.
		assertTrue(SystemConfiguration.getImageResources(8).isEmpty());
	}
}
