/* Stand-in of the belbelix SDK (not in this repository): its global settings. */
package com.belbelix.sdk;

public class Belbelix {
	private static boolean debugMode;
	private static boolean testMode;

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized boolean isDebugMode() {
		return debugMode;
	}

	/** In test mode the ad network answers with test ads. */
	public static synchronized void setTestMode(boolean test) {
		testMode = test;
	}

	public static synchronized boolean isTestMode() {
		return testMode;
	}
}
