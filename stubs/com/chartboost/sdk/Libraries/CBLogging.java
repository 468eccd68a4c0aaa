/* Plain stand-in of the Chartboost SDK (ad service, not rebuilt; no network). */
package com.chartboost.sdk.Libraries;

public class CBLogging {
	public enum Level {
		NONE, INTEGRATION, ALL
	}
}
