/* Stand-in of the belbelix SDK (not in this repository): the cached face of an interstitial; it leaves the cache when its activity is destroyed. */
package com.belbelix.sdk.interstitial;

import com.belbelix.sdk.base.AdCache;
import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

public class InterstitialAdWrapper implements InterstitialAd, AdCache.Entry<AdFactory> {
	private final InterstitialAdImpl ad;
	private final InterstitialAdCache cache;

	public InterstitialAdWrapper(InterstitialAdImpl ad, InterstitialAdCache cache) {
		this.ad = ad;
		this.cache = cache;
		ad.setOwner(this);
	}

	@Override
	public String getAdUnitId() {
		return ad.adUnitId;
	}

	@Override
	public boolean matches(AdFactory factory) {
		return factory.activity == ad.activity;
	}

	public void setCallback(InterstitialAdCallback callback) {
		ad.setCallback(callback);
	}

	public void reloadAd() {
		ad.reloadAd();
	}

	public void reloadAndShowAd() {
		ad.reloadAndShowAd();
	}

	public void reloadAndShowAdWithDelay() {
		ad.reloadAndShowAdWithDelay();
	}

	public boolean isReady() {
		return ad.isReady();
	}

	public void showAd() {
		ad.showAd();
	}

	public void onActivityPaused() {
		ad.onActivityPaused();
	}

	public void onActivityResumed() {
		ad.onActivityResumed();
	}

	public void onActivityDestroyed() {
		cache.remove(this);
		ad.onActivityDestroyed();
	}
}
