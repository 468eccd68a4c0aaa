/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): a reward. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
	String getType();

	int getAmount();
}
