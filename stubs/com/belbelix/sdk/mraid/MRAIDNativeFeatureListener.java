/* Stand-in of the belbelix SDK's MRAID part (not in this repository): the native features an ad asks for. */
package com.belbelix.sdk.mraid;

public interface MRAIDNativeFeatureListener {
	void mraidNativeFeatureCallTel(String url);

	void mraidNativeFeatureCreateCalendarEvent(String eventJSON);

	void mraidNativeFeatureOpenBrowser(String url);

	void mraidNativeFeaturePlayVideo(String url);

	void mraidNativeFeatureSendSms(String url);

	void mraidNativeFeatureStorePicture(String url);
}
