/*
 * Plain stand-in of the Fyber SDK (ad service, not rebuilt; no network): a request answers a
 * moment later with the Intent of the ad screen once the SDK is started, else with an error.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;

import standin.PlainAd;

public abstract class Requester {
	private final RequestCallback callback;
	private final AdFormat format;

	Requester(RequestCallback callback, AdFormat format) {
		this.callback = callback;
		this.format = format;
	}

	public void request(final Context context) {
		PlainAd.later(new Runnable() {
			public void run() {
				if (!Fyber.isStarted(context)) {
					callback.onRequestError(RequestError.SDK_NOT_STARTED);
					return;
				}
				callback.onAdAvailable(new Intent(context, AdActivity.class)
						.putExtra(AdActivity.EXTRA_FORMAT, format.name()));
			}
		});
	}
}
