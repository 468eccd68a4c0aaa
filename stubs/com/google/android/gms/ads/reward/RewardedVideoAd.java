/*
 * Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): a rewarded video. It
 * loads a moment later when it has a unit id (no fill without one); showing it opens and starts
 * it, then rewards and closes it.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import standin.PlainAd;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		final boolean filled = !PlainAd.isEmpty(adUnitId);
		PlainAd.later(new Runnable() {
			public void run() {
				loaded = filled;
				if (listener == null) {
					return;
				}
				if (filled) {
					listener.onRewardedVideoAdLoaded();
				} else {
					listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			Log.w("Ads", "The rewarded video has not loaded.");
			return;
		}
		loaded = false;
		if (listener == null) {
			return;
		}
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoStarted();
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				listener.onRewarded(new RewardItem() {
					public String getType() {
						return "coins";
					}

					public int getAmount() {
						return 1;
					}
				});
				listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause(Context context) {
	}

	public void resume(Context context) {
	}

	public void destroy(Context context) {
		listener = null;
		loaded = false;
	}
}
