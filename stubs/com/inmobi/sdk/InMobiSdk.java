/* Plain stand-in of the InMobi SDK (ad service, not rebuilt; no network): initialised by an account id. */
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
	public enum LogLevel {
		NONE, ERROR, DEBUG
	}

	private static String accountId;
	private static LogLevel logLevel = LogLevel.ERROR;

	public static void init(Context context, String account) {
		accountId = account;
	}

	/** Whether init was given a non-empty account id. */
	public static boolean isInitialized() {
		return accountId != null && !accountId.isEmpty();
	}

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}
}
