/*
 * Plain stand-in of the Fyber SDK's ad screen (ad service, not rebuilt): the Intent that a request
 * hands back opens it. It shows the word "Ad" and, a moment later, finishes with the result the
 * SDK reports: a rewarded video as finished (ENGAGEMENT_STATUS), an interstitial as closed by the
 * user (AD_STATUS); a tap on an interstitial closes it as clicked.
 */
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;

import standin.PlainAd;

public class AdActivity extends Activity {
	public static final String EXTRA_FORMAT = "com.fyber.ads.FORMAT";

	private boolean video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		video = AdFormat.REWARDED_VIDEO.name().equals(getIntent().getStringExtra(EXTRA_FORMAT));
		TextView ad = new TextView(this);
		PlainAd.styleBanner(ad);
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(InterstitialAdCloseReason.ReasonUserClickedOnAd);
			}
		});
		setContentView(ad);
		PlainAd.later(new Runnable() {
			public void run() {
				close(InterstitialAdCloseReason.ReasonUserClosedAd);
			}
		});
	}

	private void close(InterstitialAdCloseReason reason) {
		if (isFinishing()) {
			return;
		}
		Intent result = new Intent();
		if (video) {
			result.putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED");
		} else {
			result.putExtra("AD_STATUS", reason);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
