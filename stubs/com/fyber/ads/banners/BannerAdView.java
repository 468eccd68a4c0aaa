/*
 * Plain stand-in of the Fyber SDK (ad service, not rebuilt; no network): a banner showing the word
 * "Ad". It loads a moment later once the SDK is started (else it reports an error); a click is
 * reported and leaves the app.
 */
package com.fyber.ads.banners;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fyber.Fyber;

import standin.PlainAd;

public class BannerAdView extends TextView implements BannerAd {
	private BannerAdListener listener;

	public BannerAdView(Activity activity) {
		super(activity);
		PlainAd.styleBanner(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAdClicked(BannerAdView.this);
					listener.onAdLeftApplication(BannerAdView.this);
				}
			}
		});
	}

	public BannerAdView withListener(BannerAdListener bannerAdListener) {
		listener = bannerAdListener;
		return this;
	}

	public void load() {
		PlainAd.later(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (Fyber.isStarted(getContext())) {
					listener.onAdLoaded(BannerAdView.this);
				} else {
					listener.onAdError(BannerAdView.this, "The SDK was not started");
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		if (getParent() instanceof android.view.ViewGroup) {
			((android.view.ViewGroup) getParent()).removeView(this);
		}
	}
}
