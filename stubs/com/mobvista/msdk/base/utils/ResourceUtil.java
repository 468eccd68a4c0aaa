/* Stand-in of the Mobvista SDK (not in this repository): finds the app's resources by name. */
package com.mobvista.msdk.base.utils;

import android.content.Context;

public class ResourceUtil {
	/** The id of the named resource of the type, or 0 when the app has none. */
	public static int getRes(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
