/* Stand-in of the belbelix SDK (not in this repository): an interstitial ad. */
package com.belbelix.sdk.interstitial;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;

public interface InterstitialAd {
	void setCallback(InterstitialAdCallback callback);

	void reloadAd();

	void reloadAndShowAd();

	void reloadAndShowAdWithDelay();

	boolean isReady();

	void showAd();

	void onActivityPaused();

	void onActivityResumed();

	void onActivityDestroyed();
}
