package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Static wrappers that stand in for network calls made under the "com.mobvista" key. Each one
 * first checks NetworkBridge.isNetworkEnabled for that key. It then either calls through or fails
 * in a way the wrapped call's callers already expect.
 */
public class MobvistaNetworkBridge {

    // SDK: Mobvista
    // Desc: Block Network on connectivityManager.getActiveNetworkInfo() and return null if network is blocked.
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
		// getActiveNetworkInfo can return null by itself when no network is active, so callers
		// already treat null as offline.
		return NetworkBridge.isNetworkEnabled("com.mobvista") ? targetInstance.getActiveNetworkInfo() : null;
	}

    // SDK: Mobvista
    // Desc: Block Network on networkInfo.isAvailable() and return false if network is blocked.
    public static boolean networkInfoIsAvailable(NetworkInfo targetInstance) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->networkInfoIsAvailable(Landroid/net/NetworkInfo;)Z");
		// A blocked check returns false instead of throwing, the same answer as a network that is
		// not available.
		return NetworkBridge.isNetworkEnabled("com.mobvista") ? targetInstance.isAvailable() : false;
	}

    // SDK: Mobvista
    // Desc: Block Network on networkInfo.isConnectedOrConnecting() and return false if network is blocked.
    public static boolean networkInfoIsConnectedOrConnecting(NetworkInfo targetInstance) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z");
		return NetworkBridge.isNetworkEnabled("com.mobvista") ? targetInstance.isConnectedOrConnecting() : false;
	}

	// SDK: Mobvista
	// Desc: Block Network on url.openConnection() and throw IOException if network is blocked.
	public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

		if (!NetworkBridge.isNetworkEnabled("com.mobvista")) {
			throw new IOException("Network access denied.");
		} else {
			// The gate sits here so blocked code fails before any connection object exists.
			// IOException is already a declared outcome of openConnection.
			return targetInstance.openConnection();
		}
	}

	// SDK: Mobvista
	// Desc: Block Network on urlConnection.connect() and throw IOException if network is blocked.
	public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");

		if (!NetworkBridge.isNetworkEnabled("com.mobvista")) {
			throw new IOException("Network access denied.");
		}

		// The start time is taken before connect so the reported time includes the connect itself.
		// If connect throws, monitorRequest is skipped and nothing is reported.
		long targetTime = System.currentTimeMillis();

		targetInstance.connect();

		String url = targetInstance.getURL().toString();
		NetworkBridge.monitorRequest("com.mobvista", targetTime, url);
	}

	// SDK: Mobvista
	// Desc: Block Network on urlConnection.getInputStream() and throw IOException if network is blocked.
	public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

		if (!NetworkBridge.isNetworkEnabled("com.mobvista")) {
			throw new IOException("Network access denied.");
		}

		long targetTime = System.currentTimeMillis();
		// The flag is read before getInputStream, because getInputStream connects implicitly and
		// would set it. Only the call that opened the connection reports and wraps the stream, so
		// a second call on the same connection is not counted twice. The cast requires a Boolean
		// back for the field "connected".
		boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
		InputStream res = targetInstance.getInputStream();

		String url;
		if (!isConnectionOpen) {
			url = targetInstance.getURL().toString();
			NetworkBridge.monitorRequest("com.mobvista", targetTime, url);
			// Only this first call can return a wrapped stream. Later calls get the stream
			// straight from the connection.
			res = CreativeInfoManager.followInputStreamIfNeeded("com.mobvista", url, res);
		}

		return res;
	}

	// SDK: Mobvista
	// Desc: Block Network on HttpUrlConnection.getResponseCode() and throw IOException if network is blocked.
	public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

		if (!NetworkBridge.isNetworkEnabled("com.mobvista")) {
			throw new IOException("Network access denied.");
		}

		long targetTime = System.currentTimeMillis();

        // getResponseCode also connects implicitly, so the flag is read first. Only the call that
        // actually opened the connection is reported.
        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        int res = targetInstance.getResponseCode();

        String url;
        if (!isConnectionOpen) {
            url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("com.mobvista", targetTime, url);
        }

        return res;
	}

	// SDK: Mobvista
	// Desc: Block Network on webview.loadUrl() and skip loading if network is blocked.
	public static void webviewLoadUrl(WebView targetInstance, String url) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

		// A blocked load is dropped silently, and the caller gets no exception or callback.
		if (NetworkBridge.isNetworkEnabled("com.mobvista")) {
			NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
			targetInstance.loadUrl(url);
		}
	}

	// SDK: Mobvista
	// Desc: Block Network on webview.loadUrl() with headers and skip loading if network is blocked.
	public static void webviewLoadUrl(WebView targetInstance, String url, Map<String, String>map) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");

		if (NetworkBridge.isNetworkEnabled("com.mobvista")) {
			NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
			targetInstance.loadUrl(url, map);
		}
	}

	// SDK: Mobvista
	// Desc: Block Network on webview.loadDataWithBaseURL() and skip loading if network is blocked.
	public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
		if (NetworkBridge.isNetworkEnabled("com.mobvista")) {
			// Only the gate applies here. Unlike loadUrl, no load request is logged.
			targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}
	}

	// SDK: Mobvista
	// Desc: Log page finished loading in WebView.
    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // This is not gated, so the finished page is logged whether or not network is enabled for
        // the key.
        NetworkBridge.logWebviewPageFinished(webview, url, "com.mobvista");
    }

	// SDK: Mobvista
	// Desc: Monitor and hijack Apache httpClient.execute.
	public static HttpResponse httpClientExecute(HttpClient targetInstance, HttpUriRequest request) throws IOException {
		Logger.d("MobvistaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/MobvistaNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");

		if (!NetworkBridge.isNetworkEnabled("com.mobvista")) {
			throw new IOException("Network access denied");
		}

		// The URL and start time are captured before execute. If execute throws, monitorRequest is
		// never reached.
		String url = request.getURI().toString();
		long t = System.currentTimeMillis();
		HttpResponse response = targetInstance.execute(request);
		NetworkBridge.monitorRequest("com.mobvista", t, url);

		return response;
	}
}
