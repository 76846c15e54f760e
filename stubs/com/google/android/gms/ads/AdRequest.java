// Stand-in for Google's mobile ads SDK, which is not served as a jar: an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
