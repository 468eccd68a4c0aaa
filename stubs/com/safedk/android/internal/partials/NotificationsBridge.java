/* Stand-in for the SafeDK runtime (monitoring SDK): the notifications category. */
package com.safedk.android.internal.partials;

import com.safedk.android.internal.SafeDKSettings;

public class NotificationsBridge {
	public static boolean isNotificationsEnabled(String sdk) {
		return SafeDKSettings.isEnabled(sdk);
	}
}
