/* Plain stand-in of the StartApp SDK (ad service, not rebuilt; no network). */
package com.startapp.android.publish.ads.banner;

import android.view.View;

public interface BannerListener {
	void onReceiveAd(View view);

	void onFailedToReceiveAd(View view);

	void onClick(View view);
}
