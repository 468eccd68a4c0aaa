/* Stand-in of the belbelix SDK (not in this repository): what a video ad is made for: its activity, and whether its close button works during the video. */
package com.belbelix.sdk.video;

import android.app.Activity;

public class VideoAdFactory {
	public final Activity activity;
	public final boolean showCloseButton;

	public VideoAdFactory(Activity activity, boolean showCloseButton) {
		this.activity = activity;
		this.showCloseButton = showCloseButton;
	}
}
