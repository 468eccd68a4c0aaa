/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): the rewarded video instance, one per context. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.WeakHashMap;

public class MobileAds {
	private static final WeakHashMap<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		RewardedVideoAd ad = rewardedVideoAds.get(context);
		if (ad == null) {
			ad = new RewardedVideoAd();
			rewardedVideoAds.put(context, ad);
		}
		return ad;
	}
}
