/*
 * Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network): a filled ad. Showing
 * it opens it, then rewards (through the global reward listener, where one is set) and closes it;
 * a shown ad is expired, and showing it again returns false.
 */
package com.adcolony.sdk;

import standin.PlainAd;

public class AdColonyInterstitial {
	private final String zoneId;
	private final AdColonyInterstitialListener listener;
	private boolean expired;

	AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
		this.zoneId = zoneId;
		this.listener = listener;
	}

	public boolean isExpired() {
		return expired;
	}

	public boolean show() {
		if (expired) {
			return false;
		}
		expired = true;
		listener.onOpened(this);
		PlainAd.later(new Runnable() {
			public void run() {
				AdColonyRewardListener rewardListener = AdColony.getRewardListener();
				if (rewardListener != null) {
					rewardListener.onReward(new AdColonyReward(zoneId));
				}
				listener.onClosed(AdColonyInterstitial.this);
			}
		});
		return true;
	}
}
