/*
 * Robolectric tests of the app around leaving it: the floating shortcut service shown over
 * WhatsApp, the back press tied to the interstitial ad, and the rate prompt. The service test
 * fakes which process is in front through the shadow ActivityManager. It finds the icon among the
 * views held by the shadow WindowManager. The other tests drive MainActivity and read its
 * finishing state, dialogs and started activities. The interstitial stub here posts its close to
 * the main looper, and the rate prompt stub counts launches in its own preferences.
 */
package com.elrivik.whatsapp;

import static com.elrivik.whatsapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.elrivik.whatsapp.preferences.SystemConfiguration;
import com.elrivik.whatsapp.services.MessengerShortcutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;

import k.gcm.lib.apprater.AppRater;
import stickers.whatsapp.emoji.images.R;

@RunWith(RobolectricTestRunner.class)
public class ShortcutAndLeavingTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Makes the given name the only running process that the shadow ActivityManager reports. The
	 * overlay below appears and goes as this list changes.
	 */
	private void inFront(String process) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = process;
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
	}

	/** The view that the service shows over other apps, or null. */
	private View overlay() {
		// Only a view laid out as TYPE_SYSTEM_ALERT counts, and the first such view is returned;
		// other windows the shadow holds are skipped.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews())
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
				return view;
		return null;
	}

	/**
	 * Builds a single-pointer event at time 0 with no meta state, and its x and y are taken
	 * relative to the view it is dispatched to.
	 */
	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void theIconFloatsOverWhatsAppOnlyMovesOnScreenAndOpensTheMainScreen() throws Exception {
		// Pausing the main screen must start the shortcut service, and resuming it must stop the
		// service.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		assertEquals(MessengerShortcutService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		main.resume();
		assertEquals(MessengerShortcutService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// No running process and a cleared static foreground flag put the service in a state where
		// nothing is in front before WhatsApp is put there.
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.emptyList());
		MessengerShortcutService.appOnForeground = false;
		ServiceController<MessengerShortcutService> service = Robolectric.buildService(MessengerShortcutService.class).create();
		Thread.sleep(200);
		inFront("com.whatsapp");
		waitFor(() -> overlay() != null);
		View icon = overlay();

		// A move far past the screen must be clamped, so both coordinates end above 0 and no
		// further than the screen size minus the icon's size.
		icon.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100000, 100000));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertTrue(params.x > 0 && params.x <= app.getResources().getDisplayMetrics().widthPixels - icon.getWidth());
		assertTrue(params.y > 0 && params.y <= app.getResources().getDisplayMetrics().heightPixels - icon.getHeight());

		// A down and an up at the centre of the image child count as a tap, which must start
		// MainActivity through the application.
		View child = icon.findViewById(R.id.img_overlay);
		float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
		icon.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		icon.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		// Another app in front must remove the icon, and WhatsApp in front again must bring it
		// back. Destroying the service must remove it without any waiting.
		inFront("com.example.other");
		waitFor(() -> overlay() == null);
		inFront("com.whatsapp");
		waitFor(() -> overlay() != null);
		service.destroy();
		assertNull(overlay());
	}

	@Test
	public void backFinishesTheMainScreenWhenTheAdClosesButNotAfterAShare() {
		// Back alone must not finish the screen; finishing comes once the looper runs the ad
		// stub's posted onAdClosed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());

		// After a share, the posted ad close must leave the screen open. A later back press and
		// its close then finish it.
		MainActivity shared = Robolectric.buildActivity(MainActivity.class).setup().get();
		pageGrid(shared, 0).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(shared.isFinishing());
		shared.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(shared.isFinishing());
	}

	@Test
	public void theRatePromptShowsFromItsLaunchCountAndItsDialogRatesOrLeaves() {
		// With the startup check off, these launches send no update request, as UpdatesTest
		// checks.
		SystemConfiguration.getInstance(app).setCheckForUpdatesAtStartup(false);
		// LAUNCHES_UNTIL_PROMPT is 5. Launches 1 to 4 show no dialog, and the fifth one built
		// below must show the prompt, since the stub prompts once its saved count reaches 5.
		for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++)
			Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// checkActivities makes starting an unresolved intent fail. For that reason a browser that
		// takes http views is registered before the rate button opens the store page.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Web");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

		// show_alert is the app's own rate dialog. Its positive button must read btn_now, save
		// rate as the string "true" in the rating preferences, and open the store page over http.
		main.show_alert("Rate", "Do you like it?");
		assertEquals(main.getString(R.string.btn_now),
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("true", main.getSharedPreferences("rating", 0).getString("rate", null));
		assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(),
				shadowOf(main).getNextStartedActivity().getDataString());

		// The negative button of the same dialog must finish the main screen.
		main.show_alert("Rate", "Do you like it?");
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}
}
