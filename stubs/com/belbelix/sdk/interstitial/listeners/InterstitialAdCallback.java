/* Stand-in of the belbelix SDK (not in this repository): what an interstitial reports. */
package com.belbelix.sdk.interstitial.listeners;

import com.belbelix.sdk.interstitial.InterstitialAd;
import com.belbelix.sdk.mediation.ResponseStatus;

public interface InterstitialAdCallback {
	void onAdLoaded(InterstitialAd ad);

	void onAdFailed(InterstitialAd ad, ResponseStatus status);

	void onAdOpened(InterstitialAd ad);

	void onAdClicked(InterstitialAd ad);

	void onAdClosed(InterstitialAd ad);
}
