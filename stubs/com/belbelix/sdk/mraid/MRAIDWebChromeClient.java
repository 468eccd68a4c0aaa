/* Stand-in of the belbelix SDK's MRAID part (not in this repository): passes an ad page's console and alerts to the log. */
package com.belbelix.sdk.mraid;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belbelix.sdk.mraid.internal.MRAIDLog;

public class MRAIDWebChromeClient extends WebChromeClient {
	@Override
	public boolean onConsoleMessage(ConsoleMessage message) {
		MRAIDLog.d("console: " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")");
		return true;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		MRAIDLog.d("alert: " + message);
		result.confirm();
		return true;
	}
}
