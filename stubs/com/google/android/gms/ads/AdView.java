/*
 * Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): a banner. It loads a
 * moment later when it has a unit id (no fill without one) and shows the word "Ad"; a click opens
 * the ad and leaves the app.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import standin.PlainAd;

public class AdView extends TextView {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
		PlainAd.styleBanner(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final boolean filled = !PlainAd.isEmpty(adUnitId);
		PlainAd.later(new Runnable() {
			public void run() {
				AdListener.answerLoad(adListener, filled);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
