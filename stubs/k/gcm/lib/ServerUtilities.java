// Stand-in for the push registration library: there is no push server here, so it only logs.
package k.gcm.lib;

import android.content.Context;
import android.util.Log;

public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	private ServerUtilities() {
	}

	public static void registerWithGCM(Context context) {
		Log.i(TAG, "No push server here: " + context.getPackageName() + " is not registered");
	}
}
