/* Stand-in of the belbelix SDK's MRAID part (not in this repository): its log, to android.util.Log. */
package com.belbelix.sdk.mraid.internal;

import android.util.Log;

public class MRAIDLog {
	private static final String TAG = "MRAID";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message, Throwable error) {
		Log.e(TAG, message, error);
	}
}
