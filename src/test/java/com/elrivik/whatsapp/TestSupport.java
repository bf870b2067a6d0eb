package com.elrivik.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/** Helpers that the tests share. */
final class TestSupport {

	private TestSupport() {
	}

	/** Makes an app with that package take image shares. */
	static void installShareTarget(String pkg) throws Exception {
		ComponentName share = new ComponentName(pkg, pkg + ".Share");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		pm.addIntentFilterForActivity(share, filter);
	}

	/** The share that the activity started last, out of the chooser when it went through one. */
	static Intent lastShare(Activity activity) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	static void longPress(AdapterView<?> view, int position) {
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		ShadowLooper.idleMainLooper();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void clickDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for background work that ends on the main looper. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		if (!done.getAsBoolean())
			throw new AssertionError("timed out");
	}
}
