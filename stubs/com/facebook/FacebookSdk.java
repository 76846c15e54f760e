// Stand-in for the Facebook SDK (served only as an AAR; sign-in and analytics are not rebuilt).
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	/**
	 * Does nothing here; the real SDK initializes itself from the context.
	 */
	public static void sdkInitialize(Context context) {
	}
}
