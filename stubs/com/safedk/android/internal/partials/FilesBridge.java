/* Stand-in for the SafeDK runtime (monitoring SDK): the files category. */
package com.safedk.android.internal.partials;

import com.safedk.android.internal.SafeDKSettings;

public class FilesBridge {
	public static boolean isFilesEnabled(String sdk) {
		return SafeDKSettings.isEnabled(sdk);
	}
}
