/* Plain stand-in of the Fyber SDK (ad service, not rebuilt): why an interstitial closed. */
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
	ReasonUserClickedOnAd, ReasonUserClosedAd, ReasonError, ReasonUnknown
}
