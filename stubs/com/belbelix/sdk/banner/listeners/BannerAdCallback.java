/* Stand-in of the belbelix SDK (not in this repository): what a banner reports. */
package com.belbelix.sdk.banner.listeners;

import com.belbelix.sdk.banner.BannerAd;
import com.belbelix.sdk.mediation.ResponseStatus;

public interface BannerAdCallback {
	void onAdLoaded(BannerAd ad);

	void onAdFailed(BannerAd ad, ResponseStatus status);

	void onAdOpened(BannerAd ad);

	void onAdClicked(BannerAd ad);

	void onAdClosed(BannerAd ad);
}
