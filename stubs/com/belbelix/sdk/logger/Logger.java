/* Stand-in of the belbelix SDK (not in this repository): its log, to android.util.Log. */
package com.belbelix.sdk.logger;

import android.util.Log;

public class Logger {
	private static final String TAG = "Belbelix";

	public static void internal(String message) {
		Log.d(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}
}
