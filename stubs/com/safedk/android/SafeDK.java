/* Stand-in for the SafeDK runtime (monitoring SDK): the application's context. */
package com.safedk.android;

import android.content.Context;

import com.ansca.corona.CoronaEnvironment;

public class SafeDK {
	private static final SafeDK INSTANCE = new SafeDK();

	public static SafeDK getInstance() {
		return INSTANCE;
	}

	/** Corona's application context, or the running application's while no Corona activity ran. */
	public Context getApplicationContext() {
		Context context = CoronaEnvironment.getApplicationContext();
		if (context != null) {
			return context;
		}
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
