/* Stand-in of the belbelix SDK's VAST part (not in this repository): its log, to android.util.Log. */
package com.belbelix.sdk.vast.util;

import android.util.Log;

public class VASTLog {
	private static final String TAG = "VAST";

	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void d(String message) {
		Log.d(TAG, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String message, Throwable error) {
		Log.e(TAG, message, error);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable error) {
		Log.e(tag, message, error);
	}
}
