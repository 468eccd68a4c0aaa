/*
 * Stands in for the WebView load calls made from the com.my.target code: each call first logs its
 * own method signature, then asks NetworkBridge about that package before anything reaches the
 * WebView.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Gates myTarget's WebView loads on NetworkBridge.isNetworkEnabled("com.my.target"): a blocked
 * load is dropped silently.
 */
public class myTargetNetworkBridge {

	public static void webviewLoadUrl(WebView targetInstance, String url) {
		Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
		if (NetworkBridge.isNetworkEnabled("com.my.target")) {
			// Only a URL load is recorded through logWebviewLoadURLRequest before it goes ahead;
			// the data load below is forwarded with no such record.
			NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
			targetInstance.loadUrl(url);
		}
	}

	public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		Logger.d("myTargetNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/myTargetNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
		// Same check as for loadUrl; all five arguments pass to the WebView unchanged.
		if (NetworkBridge.isNetworkEnabled("com.my.target")) {
			targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}
}
