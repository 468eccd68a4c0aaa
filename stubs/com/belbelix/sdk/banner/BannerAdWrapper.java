/* Stand-in of the belbelix SDK (not in this repository): the cached face of a banner; it leaves the cache when its activity is destroyed. */
package com.belbelix.sdk.banner;

import com.belbelix.sdk.banner.cache.BannerAdParams;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.AdCache;

public class BannerAdWrapper implements BannerAd, AdCache.Entry<BannerAdParams> {
	private final BannerAdImpl ad;
	private final BannerAdCache cache;

	public BannerAdWrapper(BannerAdImpl ad, BannerAdCache cache) {
		this.ad = ad;
		this.cache = cache;
		ad.setOwner(this);
	}

	@Override
	public String getAdUnitId() {
		return ad.adUnitId;
	}

	@Override
	public boolean matches(BannerAdParams params) {
		return params.activity == ad.activity && params.containerView == ad.containerView
				&& params.bannerSize == ad.bannerSize;
	}

	public void setCallback(BannerAdCallback callback) {
		ad.setCallback(callback);
	}

	public void reloadAd() {
		ad.reloadAd();
	}

	public void setAutoRefreshEnabled(boolean enabled) {
		ad.setAutoRefreshEnabled(enabled);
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
