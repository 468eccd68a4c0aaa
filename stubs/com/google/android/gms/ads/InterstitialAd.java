/*
 * Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): a full-screen ad that
 * loads a moment later when it has a unit id (no fill without one); showing it opens and then
 * closes it, and showing it unloaded only logs a warning, as the SDK does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import standin.PlainAd;

public class InterstitialAd {
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean filled = !PlainAd.isEmpty(adUnitId);
		PlainAd.later(new Runnable() {
			public void run() {
				loaded = filled;
				AdListener.answerLoad(adListener, filled);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			Log.w("Ads", "The interstitial has not loaded.");
			return;
		}
		loaded = false;
		if (adListener != null) {
			adListener.onAdOpened();
		}
		PlainAd.later(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
	}
}
