/*
 * Plain stand-in of the Dorlebex SDK (ad service, not rebuilt; no network): a full-screen ad. It
 * loads a moment later once the SDK is initialised (else there are no offers); showing a loaded
 * one opens it (a rewarded one also starts and gives the reward) and closes it.
 */
package com.dorlebex.sdk.api.ui_views.interstitial;

import com.dorlebex.sdk.api.DorlebexSDK;

import standin.PlainAd;

public abstract class BaseInterstitial {
	public interface IOnInterstitialEventListener {
		void onClosed();

		void onOpened();

		void onReady();

		void onLoadFailed();

		void onNoOffers();
	}

	public interface IOnInterstitialRewardedEventListener {
		void onRewardReceived();

		void onRewardedStarted();
	}

	private IOnInterstitialEventListener listener;
	private IOnInterstitialRewardedEventListener rewardedListener;
	private boolean loaded;

	public void setOnInterstitialEventListener(IOnInterstitialEventListener eventListener) {
		listener = eventListener;
	}

	public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener eventListener) {
		rewardedListener = eventListener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd() {
		PlainAd.later(new Runnable() {
			public void run() {
				loaded = DorlebexSDK.isInitialized();
				if (listener == null) {
					return;
				}
				if (loaded) {
					listener.onReady();
				} else {
					listener.onNoOffers();
				}
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onOpened();
		}
		if (rewardedListener != null) {
			rewardedListener.onRewardedStarted();
		}
		PlainAd.later(new Runnable() {
			public void run() {
				if (rewardedListener != null) {
					rewardedListener.onRewardReceived();
				}
				if (listener != null) {
					listener.onClosed();
				}
			}
		});
	}
}
