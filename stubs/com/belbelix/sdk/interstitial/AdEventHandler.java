/*
 * Stand-in of the belbelix SDK (not in this repository): hears the MRAID screen's show, click and
 * hide broadcasts for the interstitial being shown and passes them to its callback, until it is
 * hidden.
 */
package com.belbelix.sdk.interstitial;

import android.content.Context;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.belbelix.sdk.mraid.MRAIDBroadcastReceiver;

public class AdEventHandler implements MRAIDBroadcastReceiver.Listener {
	private MRAIDBroadcastReceiver receiver;
	private InterstitialAd ad;
	private InterstitialAdCallback callback;

	void start(Context context, InterstitialAd shownAd, InterstitialAdCallback adCallback) {
		stop();
		ad = shownAd;
		callback = adCallback;
		receiver = new MRAIDBroadcastReceiver(context, this);
	}

	boolean isShowing() {
		return receiver != null;
	}

	void stop() {
		if (receiver != null) {
			receiver.unregister();
			receiver = null;
		}
	}

	@Override
	public void mraidInterstitialShow() {
		if (callback != null) {
			callback.onAdOpened(ad);
		}
	}

	@Override
	public void mraidInterstitialClick() {
		if (callback != null) {
			callback.onAdClicked(ad);
		}
	}

	@Override
	public void mraidInterstitialHide() {
		stop();
		if (callback != null) {
			callback.onAdClosed(ad);
		}
	}
}
