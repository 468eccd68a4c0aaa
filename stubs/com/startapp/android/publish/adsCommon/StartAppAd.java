/*
 * Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network): a full-screen ad. It
 * loads a moment later once the SDK is initialised with an app id (else it fails with a message);
 * showing a ready ad displays it, completes the video of a rewarded one, and hides it; showing
 * one that is not ready is not displayed and returns false.
 */
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import standin.PlainAd;

public class StartAppAd extends Ad {
	public enum AdMode {
		AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO, OVERLAY
	}

	private AdMode mode;
	private VideoListener videoListener;

	public StartAppAd(Context context) {
	}

	public static void disableAutoInterstitial() {
	}

	public static void disableSplash() {
	}

	public boolean isReady() {
		return state == AdState.READY;
	}

	public void loadAd(AdMode adMode, final AdEventListener listener) {
		mode = adMode;
		state = AdState.PROCESSING;
		PlainAd.later(new Runnable() {
			public void run() {
				if (StartAppSDK.isInitialized()) {
					state = AdState.READY;
					errorMessage = null;
					listener.onReceiveAd(StartAppAd.this);
				} else {
					state = AdState.UN_INITIALIZED;
					errorMessage = "No fill: the SDK has no app id";
					listener.onFailedToReceiveAd(StartAppAd.this);
				}
			}
		});
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}

	public boolean showAd(final AdDisplayListener listener) {
		if (state != AdState.READY) {
			listener.adNotDisplayed(this);
			return false;
		}
		state = AdState.UN_INITIALIZED;
		listener.adDisplayed(this);
		PlainAd.later(new Runnable() {
			public void run() {
				if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
					videoListener.onVideoCompleted();
				}
				listener.adHidden(StartAppAd.this);
			}
		});
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
