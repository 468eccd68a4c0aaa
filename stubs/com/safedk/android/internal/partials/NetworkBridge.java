/* Stand-in for the SafeDK runtime (monitoring SDK): the network category, and the requests it is told of. */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.SafeDKSettings;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class NetworkBridge {
	private static final List<String> requests = new ArrayList<>();

	public static boolean isNetworkEnabled(String sdk) {
		return SafeDKSettings.isEnabled(sdk);
	}

	/** Records a request an SDK opened: "sdk url". */
	public static synchronized void monitorRequest(String sdk, long startTime, String url) {
		Logger.d("SafeDK: request " + sdk + " " + url + " (" + (System.currentTimeMillis() - startTime) + " ms)");
		requests.add(sdk + " " + url);
	}

	public static synchronized List<String> getMonitoredRequests() {
		return new ArrayList<>(requests);
	}

	public static void logWebviewLoadURLRequest(WebView webView, String url) {
		Logger.d("SafeDK: web view loads " + url);
	}

	public static void logWebviewPageFinished(WebView webView, String url, String sdk) {
		Logger.d("SafeDK: web view of " + sdk + " finished " + url);
	}
}
