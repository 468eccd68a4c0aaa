/*
 * Stand-in for the SafeDK runtime (monitoring SDK, not in this repository): its one setting.
 * Every SDK and every category is on, except the SDKs that the system property "safedk.disabled"
 * names (package names, separated by commas), which are off in every category.
 */
package com.safedk.android.internal;

import java.util.Arrays;

public final class SafeDKSettings {
	public static final String DISABLED_PROPERTY = "safedk.disabled";

	private SafeDKSettings() {
	}

	public static boolean isEnabled(String sdk) {
		String disabled = System.getProperty(DISABLED_PROPERTY, "");
		return !Arrays.asList(disabled.split("\\s*,\\s*")).contains(sdk);
	}
}
