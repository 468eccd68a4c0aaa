/* Stand-in of the belbelix SDK (not in this repository): what a video ad reports. */
package com.belbelix.sdk.video.listeners;

import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.video.VideoAd;

public interface VideoAdCallback {
	void onAdLoaded(VideoAd ad);

	void onAdFailed(VideoAd ad, ResponseStatus status);

	void onAdOpened(VideoAd ad);

	void onAdClicked(VideoAd ad);

	void onAdClosed(VideoAd ad);

	void onAdCompleted(VideoAd ad);
}
