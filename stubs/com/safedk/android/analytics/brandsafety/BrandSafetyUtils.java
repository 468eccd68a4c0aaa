/* Stand-in for the SafeDK runtime (monitoring SDK): the ad clicks it detects, by the intents they open, go to its log. */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

import com.safedk.android.utils.Logger;

public class BrandSafetyUtils {
	public static void detectAdClick(Intent intent) {
		Logger.d("SafeDK: ad click " + intent);
	}
}
