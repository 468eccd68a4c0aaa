/*
 * Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network): a banner showing the
 * word "Ad". It loads a moment after it is made, once the SDK is initialised with an app id (else
 * it fails to receive an ad); a click is reported.
 */
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

import standin.PlainAd;

public class Banner extends TextView {
	public Banner(Activity activity, final BannerListener listener) {
		super(activity);
		PlainAd.styleBanner(this);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(Banner.this);
			}
		});
		PlainAd.later(new Runnable() {
			public void run() {
				if (StartAppSDK.isInitialized()) {
					listener.onReceiveAd(Banner.this);
				} else {
					listener.onFailedToReceiveAd(Banner.this);
				}
			}
		});
	}

	public void showBanner() {
		setVisibility(View.VISIBLE);
	}

	public void hideBanner() {
		setVisibility(View.GONE);
	}
}
