// Stand-in for Google's mobile ads SDK, which is not served as a jar: the listener with the two
// callbacks the player overrides. No ad ever loads, so neither is called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
