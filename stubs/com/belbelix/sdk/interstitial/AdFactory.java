/* Stand-in of the belbelix SDK (not in this repository): what an interstitial is made for: the activity it shows over. */
package com.belbelix.sdk.interstitial;

import android.app.Activity;

public class AdFactory {
	public final Activity activity;

	public AdFactory(Activity activity) {
		this.activity = activity;
	}
}
