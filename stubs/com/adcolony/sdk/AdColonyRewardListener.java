/* Plain stand-in of the AdColony SDK (ad service, not rebuilt; no network). */
package com.adcolony.sdk;

public interface AdColonyRewardListener {
	void onReward(AdColonyReward reward);
}
