/* Stand-in for the SafeDK runtime (monitoring SDK): the threads SDKs start, counted by SDK. */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class ThreadBridge {
	private static final Map<String, Integer> reports = new HashMap<>();

	public static synchronized void sendThreadReport(String sdk) {
		Logger.d("SafeDK: thread of " + sdk);
		reports.merge(sdk, 1, Integer::sum);
	}

	public static synchronized int getThreadReports(String sdk) {
		return reports.getOrDefault(sdk, 0);
	}
}
