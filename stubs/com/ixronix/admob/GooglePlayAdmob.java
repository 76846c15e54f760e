// Stand-in for the maker's banner-ad helper, which is not served: it would put a banner into the
// given layout. Ads are not rebuilt, so the layout stays empty.
package com.ixronix.admob;

import android.content.Context;
import android.widget.LinearLayout;

public class GooglePlayAdmob {

	public GooglePlayAdmob(Context context, LinearLayout adLayout) {
	}
}
