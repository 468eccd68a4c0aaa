/* Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network). */
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
	void onVideoCompleted();
}
