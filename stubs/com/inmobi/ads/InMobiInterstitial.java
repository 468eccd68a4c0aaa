/*
 * Plain stand-in of the InMobi SDK (ad service, not rebuilt; no network): a full-screen ad. It
 * loads a moment later for a positive placement id once the SDK is initialised (else the load
 * fails); showing a ready ad displays it, then completes the reward action and dismisses it, and
 * showing one that is not ready fails to display.
 */
package com.inmobi.ads;

import android.content.Context;

import standin.PlainAd;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
	public interface InterstitialAdListener2 {
		void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

		void onAdReceived(InMobiInterstitial ad);

		void onAdLoadSucceeded(InMobiInterstitial ad);

		void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

		void onAdDisplayFailed(InMobiInterstitial ad);

		void onAdWillDisplay(InMobiInterstitial ad);

		void onAdDisplayed(InMobiInterstitial ad);

		void onAdDismissed(InMobiInterstitial ad);

		void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

		void onUserLeftApplication(InMobiInterstitial ad);
	}

	private final long placementId;
	private final InterstitialAdListener2 listener;
	private boolean ready;

	public InMobiInterstitial(Context context, long placementId, InterstitialAdListener2 listener) {
		this.placementId = placementId;
		this.listener = listener;
	}

	public boolean isReady() {
		return ready;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
				if (failure != null) {
					listener.onAdLoadFailed(InMobiInterstitial.this, failure);
					return;
				}
				ready = true;
				listener.onAdReceived(InMobiInterstitial.this);
				listener.onAdLoadSucceeded(InMobiInterstitial.this);
			}
		});
	}

	public void show() {
		if (!ready) {
			listener.onAdDisplayFailed(this);
			return;
		}
		ready = false;
		listener.onAdWillDisplay(this);
		listener.onAdDisplayed(this);
		PlainAd.later(new Runnable() {
			public void run() {
				Map<Object, Object> reward = new HashMap<>();
				reward.put("coins", 1);
				listener.onAdRewardActionCompleted(InMobiInterstitial.this, reward);
				listener.onAdDismissed(InMobiInterstitial.this);
			}
		});
	}
}
