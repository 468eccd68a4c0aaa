/*
 * Plain stand-in of the myTarget SDK (ad service, not rebuilt; no network): a full-screen ad for a
 * slot. It loads a moment later for a slot id above 0 (else no ad); showing a loaded one displays
 * it, completes its video and dismisses it; showing one that is not loaded does nothing.
 */
package com.my.target.ads;

import android.content.Context;

import standin.PlainAd;

public class InterstitialAd {
	public interface InterstitialAdListener {
		void onLoad(InterstitialAd ad);

		void onNoAd(String reason, InterstitialAd ad);

		void onClick(InterstitialAd ad);

		void onDisplay(InterstitialAd ad);

		void onDismiss(InterstitialAd ad);

		void onVideoCompleted(InterstitialAd ad);
	}

	private final int slotId;
	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(int slotId, Context context) {
		this.slotId = slotId;
	}

	public void setListener(InterstitialAdListener interstitialAdListener) {
		listener = interstitialAdListener;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (slotId > 0) {
					loaded = true;
					listener.onLoad(InterstitialAd.this);
				} else {
					listener.onNoAd("No ad for slot " + slotId, InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		if (!loaded || listener == null) {
			return;
		}
		loaded = false;
		listener.onDisplay(this);
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onVideoCompleted(InterstitialAd.this);
					listener.onDismiss(InterstitialAd.this);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}
}
