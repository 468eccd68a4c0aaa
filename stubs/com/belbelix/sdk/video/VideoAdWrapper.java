/* Stand-in of the belbelix SDK (not in this repository): the cached face of a video ad; it leaves the cache when its activity is destroyed. */
package com.belbelix.sdk.video;

import com.belbelix.sdk.base.AdCache;
import com.belbelix.sdk.video.listeners.VideoAdCallback;

public class VideoAdWrapper implements VideoAd, AdCache.Entry<VideoAdFactory> {
	private final VideoAdImpl ad;
	private final VideoAdCache cache;

	public VideoAdWrapper(VideoAdImpl ad, VideoAdCache cache) {
		this.ad = ad;
		this.cache = cache;
		ad.setOwner(this);
	}

	@Override
	public String getAdUnitId() {
		return ad.adUnitId;
	}

	@Override
	public boolean matches(VideoAdFactory factory) {
		return factory.activity == ad.activity && factory.showCloseButton == ad.showCloseButton;
	}

	public void setCallback(VideoAdCallback callback) {
		ad.setCallback(callback);
	}

	public void reloadAd() {
		ad.reloadAd();
	}

	public void reloadAndShowAd() {
		ad.reloadAndShowAd();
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
