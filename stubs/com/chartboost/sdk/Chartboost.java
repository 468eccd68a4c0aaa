/*
 * Plain stand-in of the Chartboost SDK (ad service, not rebuilt; no network). Caching an
 * interstitial after startWithAppId with an app id and signature succeeds a moment later (without
 * them it fails with no ad found); showing a cached one displays it, then dismisses and closes
 * it; showing one that is not cached fails to load.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import standin.PlainAd;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static boolean started;
	private static ChartboostDelegate delegate = new ChartboostDelegate() {
	};
	private static final Set<String> cached = new HashSet<>();
	private static CBLogging.Level loggingLevel = CBLogging.Level.INTEGRATION;
	private static boolean autoCacheAds = true;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = !PlainAd.isEmpty(appId) && !PlainAd.isEmpty(appSignature);
	}

	public static void setActivityCallbacks(boolean enabled) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void setAutoCacheAds(boolean autoCache) {
		autoCacheAds = autoCache;
	}

	public static void setLoggingLevel(CBLogging.Level level) {
		loggingLevel = level;
	}

	public static CBLogging.Level getLoggingLevel() {
		return loggingLevel;
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void cacheInterstitial(final String location) {
		if (!delegate.shouldRequestInterstitial(location)) {
			return;
		}
		PlainAd.later(new Runnable() {
			public void run() {
				if (started) {
					cached.add(location);
					delegate.didCacheInterstitial(location);
				} else {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
			}
		});
	}

	public static void showInterstitial(final String location) {
		if (!cached.contains(location)) {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (!delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		cached.remove(location);
		delegate.didDisplayInterstitial(location);
		PlainAd.later(new Runnable() {
			public void run() {
				delegate.didDismissInterstitial(location);
				delegate.didCloseInterstitial(location);
			}
		});
	}
}
