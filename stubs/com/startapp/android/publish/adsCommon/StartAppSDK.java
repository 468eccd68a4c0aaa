/* Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network): initialised by an app id. */
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppSDK {
	private static String appId;

	public static void init(Activity activity, String id, boolean returnAds) {
		appId = id;
	}

	/** Whether init was given a non-empty app id. */
	public static boolean isInitialized() {
		return appId != null && !appId.isEmpty();
	}
}
