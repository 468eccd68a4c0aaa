/*
 * Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network): initialised by a
 * publisher id, told to its listener a moment later (an error without one).
 */
package com.dorlebex.sdk.api;

import android.app.Activity;

import com.dorlebex.sdk.api.interfaces.SDKEventListener;

import standin.PlainAd;

public class DorlebexSDK {
	private static boolean initialized;
	private static boolean loggingEnabled;
	private static SDKEventListener listener;

	public static void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	public static boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public static void setSDKListener(SDKEventListener sdkEventListener) {
		listener = sdkEventListener;
	}

	public static void initialize(Activity activity, String publisherId, String securityToken) {
		initialized = !PlainAd.isEmpty(publisherId);
		final SDKEventListener current = listener;
		PlainAd.later(new Runnable() {
			public void run() {
				if (current == null) {
					return;
				}
				if (initialized) {
					current.onInitSuccess();
				} else {
					current.onInitError("The publisher id is empty");
				}
			}
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
