/* Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network). */
package com.mobvista.msdk.out;

public interface InterstitialListener {
	void onInterstitialLoadSuccess();

	void onInterstitialLoadFail(String errorMsg);

	void onInterstitialShowSuccess();

	void onInterstitialShowFail(String errorMsg);

	void onInterstitialClosed();

	void onInterstitialAdClick();
}
