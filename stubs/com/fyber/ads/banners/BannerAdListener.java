/* Plain stand-in of the Fyber SDK (ad service, not rebuilt): banner callbacks. */
package com.fyber.ads.banners;

public interface BannerAdListener {
	void onAdError(BannerAd banner, String error);

	void onAdLoaded(BannerAd banner);

	void onAdClicked(BannerAd banner);

	void onAdLeftApplication(BannerAd banner);
}
