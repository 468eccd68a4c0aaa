/*
 * Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network). configure with an
 * app id makes its non-empty zones valid; a request for a valid zone is filled a moment later,
 * any other is not filled.
 */
package com.adcolony.sdk;

import android.app.Activity;

import standin.PlainAd;

import java.util.HashSet;
import java.util.Set;

public class AdColony {
	private static final Set<String> zones = new HashSet<>();
	private static AdColonyAppOptions appOptions = new AdColonyAppOptions();
	private static AdColonyRewardListener rewardListener;

	public static synchronized boolean configure(Activity activity, String appId, String... zoneIds) {
		if (PlainAd.isEmpty(appId)) {
			return false;
		}
		for (String zoneId : zoneIds) {
			if (!PlainAd.isEmpty(zoneId)) {
				zones.add(zoneId);
			}
		}
		return true;
	}

	/** The zone, or null when it was never configured. */
	public static synchronized AdColonyZone getZone(String zoneId) {
		return zones.contains(zoneId) ? new AdColonyZone(zoneId, true) : null;
	}

	public static synchronized AdColonyAppOptions getAppOptions() {
		return appOptions;
	}

	public static synchronized boolean setAppOptions(AdColonyAppOptions options) {
		appOptions = options;
		return true;
	}

	public static synchronized AdColonyRewardListener getRewardListener() {
		return rewardListener;
	}

	public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
		rewardListener = listener;
		return true;
	}

	public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
		PlainAd.later(new Runnable() {
			public void run() {
				AdColonyZone zone = getZone(zoneId);
				if (zone != null) {
					listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
				} else {
					listener.onRequestNotFilled(new AdColonyZone(zoneId, false));
				}
			}
		});
		return true;
	}
}
