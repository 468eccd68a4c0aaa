/* Stand-in of the belbelix SDK (not in this repository): what a banner is made for: its activity, container and size. */
package com.belbelix.sdk.banner.cache;

import android.app.Activity;
import android.view.ViewGroup;

import com.belbelix.sdk.mediation.BannerSize;

public class BannerAdParams {
	public final Activity activity;
	public final ViewGroup containerView;
	public final BannerSize bannerSize;

	public BannerAdParams(Activity activity, ViewGroup containerView, BannerSize bannerSize) {
		this.activity = activity;
		this.containerView = containerView;
		this.bannerSize = bannerSize;
	}
}
