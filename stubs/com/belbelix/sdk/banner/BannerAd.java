/* Stand-in of the belbelix SDK (not in this repository): a banner ad. */
package com.belbelix.sdk.banner;

import com.belbelix.sdk.banner.listeners.BannerAdCallback;

public interface BannerAd {
	void setCallback(BannerAdCallback callback);

	void reloadAd();

	void setAutoRefreshEnabled(boolean enabled);

	void onActivityPaused();

	void onActivityResumed();

	void onActivityDestroyed();
}
