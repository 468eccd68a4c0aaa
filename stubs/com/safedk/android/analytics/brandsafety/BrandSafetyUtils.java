/* Stand-in for the SafeDK runtime (monitoring SDK): ad clicks it detects, by the intents they open. */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class BrandSafetyUtils {
	private static final List<Intent> clicks = new ArrayList<>();

	public static synchronized void detectAdClick(Intent intent) {
		Logger.d("SafeDK: ad click " + intent);
		clicks.add(intent);
	}

	public static synchronized List<Intent> getDetectedClicks() {
		return new ArrayList<>(clicks);
	}
}
