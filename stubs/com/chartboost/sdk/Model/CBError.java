/* Plain stand-in of the Chartboost SDK (ad service, not rebuilt; no network). */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
		INTERNAL, NO_AD_FOUND, SESSION_NOT_STARTED
	}
}
