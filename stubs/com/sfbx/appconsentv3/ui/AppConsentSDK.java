/*
 * Plain stand-in of the SFBX AppConsent SDK (consent service, not rebuilt; no network): initialised
 * by an app key, it hands its AppConsent to the callback a moment later.
 */
package com.sfbx.appconsentv3.ui;

import android.os.Handler;
import android.os.Looper;

import com.sfbx.appconsentv3.AppConsent;
import com.sfbx.appconsentv3.ui.model.ACConfiguration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AppConsentSDK {
	private static AppConsent instance;

	public static void initialize(String appKey, ACConfiguration configuration, final Function1<AppConsent, Unit> onReady) {
		if (appKey == null || appKey.isEmpty()) {
			throw new IllegalArgumentException("The app key is empty");
		}
		final AppConsent appConsent = new AppConsent();
		synchronized (AppConsentSDK.class) {
			instance = appConsent;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				onReady.invoke(appConsent);
			}
		});
	}

	public static synchronized boolean isSdkInitialized() {
		return instance != null;
	}

	public static synchronized AppConsent getInstance() {
		return instance;
	}
}
