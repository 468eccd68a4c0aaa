/* Stand-in of the belbelix SDK (not in this repository): interstitials kept by ad unit id, for the same activity. */
package com.belbelix.sdk.interstitial;

import com.belbelix.sdk.base.AdCache;

public class InterstitialAdCache extends AdCache<InterstitialAdWrapper, AdFactory> {
}
