// Stand-in for the Facebook SDK (served only as an AAR; sign-in and analytics are not rebuilt).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

	/**
	 * Does nothing here; the real method logs an app activation event.
	 */
	public static void activateApp(Context context, String applicationId) {
	}
}
