/*
 * Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network): a rewarded video for a
 * unit id. It loads a moment later once the SDK is initialised and the unit id is not empty (else
 * the load fails); showing a ready one shows it and closes it as a complete view with its reward,
 * showing one that is not ready fails.
 */
package com.mobvista.msdk.out;

import android.app.Activity;

import com.mobvista.msdk.MobVistaSDK;

import standin.PlainAd;

public class MVRewardVideoHandler {
	private final String unitId;
	private RewardVideoListener listener;
	private boolean ready;

	public MVRewardVideoHandler(Activity activity, String unitId) {
		this.unitId = unitId;
	}

	public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
		listener = rewardVideoListener;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (!MobVistaSDK.isInitialized()) {
					listener.onVideoLoadFail("The SDK is not initialised");
				} else if (PlainAd.isEmpty(unitId)) {
					listener.onVideoLoadFail("No fill: the unit id is empty");
				} else {
					ready = true;
					listener.onVideoLoadSuccess(unitId);
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void show(final String rewardId) {
		if (!ready) {
			listener.onShowFail("No video is ready");
			return;
		}
		ready = false;
		listener.onAdShow();
		PlainAd.later(new Runnable() {
			public void run() {
				listener.onAdClose(true, rewardId, 1);
			}
		});
	}
}
