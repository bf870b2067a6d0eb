// Stand-in for the ad library's listener: no ad network is reached here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
