/* Stand-in of the belbelix SDK (not in this repository): a video ad. */
package com.belbelix.sdk.video;

import com.belbelix.sdk.video.listeners.VideoAdCallback;

public interface VideoAd {
	void setCallback(VideoAdCallback callback);

	void reloadAd();

	void reloadAndShowAd();

	boolean isReady();

	void showAd();

	void onActivityPaused();

	void onActivityResumed();

	void onActivityDestroyed();
}
