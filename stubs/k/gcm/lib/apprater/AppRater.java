// Stand-in for the library's rate prompt: it counts launches in its own preferences and, from
// LAUNCHES_UNTIL_PROMPT launches on, asks to rate the app now, later or never.
package k.gcm.lib.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Rate now and Never both set the never flag, so later launches return before counting; Later
 * leaves it, so every launch from the fifth prompts again.
 */
public final class AppRater {

	public static final int LAUNCHES_UNTIL_PROMPT = 5;
	private static final String PREFS = "apprater";
	private static final String KEY_LAUNCHES = "launch_count";
	private static final String KEY_NEVER = "dont_show_again";

	private AppRater() {
	}

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_NEVER, false))
			return;

		int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
		prefs.edit().putInt(KEY_LAUNCHES, launches).commit();
		if (launches < LAUNCHES_UNTIL_PROMPT)
			return;

		new AlertDialog.Builder(context)
				.setMessage("Do you like this app? Please take a moment to rate it.")
				.setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_NEVER, true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Later", null)
				.setNegativeButton("Never", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_NEVER, true).commit();
					}
				})
				.show();
	}
}
