/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): ad callbacks. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}

	/** Tells a listener, where there is one, that its ad loaded or that there was no fill. */
	static void answerLoad(AdListener listener, boolean filled) {
		if (listener == null) {
			return;
		}
		if (filled) {
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}
}
