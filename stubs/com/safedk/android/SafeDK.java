/* Stand-in for the SafeDK runtime (monitoring SDK): the application context it was started with. */
package com.safedk.android;

import android.content.Context;

import com.ansca.corona.CoronaEnvironment;

public class SafeDK {
	private static final SafeDK INSTANCE = new SafeDK();

	public static SafeDK getInstance() {
		return INSTANCE;
	}

	public Context getApplicationContext() {
		return CoronaEnvironment.getApplicationContext();
	}
}
