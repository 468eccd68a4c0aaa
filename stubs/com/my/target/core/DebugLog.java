/* Stand-in of the myTarget SDK (not in this repository): its debug log, to android.util.Log. */
package com.my.target.core;

import android.util.Log;

public class DebugLog {
	public static void log(String message) {
		Log.d("myTarget", message);
	}
}
