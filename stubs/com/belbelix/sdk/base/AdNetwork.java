/*
 * Plain stand-in of the belbelix ad network (ad service, not rebuilt; no network). It answers a
 * moment later: in test mode with a test ad for any ad unit (a plain HTML page for an
 * interstitial, a VAST document for a video, a banner shape), otherwise with no fill.
 */
package com.belbelix.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.ResponseStatus;

public final class AdNetwork {
	public interface Answer {
		/** creative is null unless status is SUCCESS. */
		void onAnswer(ResponseStatus status, String creative);
	}

	public static final String CLICK_URL = "https://www.belbelix.com/";

	private AdNetwork() {
	}

	public static void request(final String adUnitId, final AdType adType, final Answer answer) {
		final AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, adType);
		storage.recordRequest();
		final boolean fill = Belbelix.isTestMode();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				ResponseStatus status = fill ? ResponseStatus.SUCCESS : ResponseStatus.NO_FILL;
				storage.recordStatus(status);
				answer.onAnswer(status, fill ? creative(adType, adUnitId) : null);
			}
		}, 100);
	}

	private static String creative(AdType adType, String adUnitId) {
		switch (adType) {
			case INTERSTITIAL:
				return "<html><body style=\"margin:0;background:#1e5ac8;color:#fff;text-align:center\">"
						+ "<h1>Test ad</h1><p>" + adUnitId + "</p>"
						+ "<button onclick=\"mraid.open('" + CLICK_URL + "')\">Open</button>"
						+ "<button onclick=\"mraid.close()\">Close</button></body></html>";
			case VIDEO:
				return "<VAST version=\"3.0\"><Ad id=\"" + adUnitId + "\"><InLine><AdSystem>belbelix</AdSystem>"
						+ "<AdTitle>Test video</AdTitle><Creatives><Creative><Linear><Duration>00:00:05</Duration>"
						+ "<VideoClicks><ClickThrough>" + CLICK_URL + "</ClickThrough></VideoClicks>"
						+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
						+ "https://www.belbelix.com/test/video.mp4</MediaFile></MediaFiles>"
						+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";
			default:
				return "Test ad";
		}
	}
}
