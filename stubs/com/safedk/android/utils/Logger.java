/* Stand-in for the SafeDK runtime (monitoring SDK): its log, written to android.util.Log. */
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "SafeDK";

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
