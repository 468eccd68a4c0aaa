/* Plain stand-in of the Google Mobile Ads SDK (ad service, not rebuilt): the AdMob network adapter, used as a key for extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
