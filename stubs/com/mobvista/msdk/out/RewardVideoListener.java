/* Plain stand-in of the Mobvista SDK (ad service, not rebuilt; no network). */
package com.mobvista.msdk.out;

public interface RewardVideoListener {
	void onVideoLoadSuccess(String unitId);

	void onVideoLoadFail(String errorMsg);

	void onAdShow();

	void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

	void onShowFail(String errorMsg);

	void onVideoAdClicked(String unitId);
}
