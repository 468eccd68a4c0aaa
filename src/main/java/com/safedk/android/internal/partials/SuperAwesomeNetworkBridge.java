/*
 * Gates network calls made by code tagged "tv.superawesome" behind NetworkBridge.isNetworkEnabled
 * and reports the calls that go through. Each static method takes the receiver of the original
 * platform call as its first argument and checks the flag. If the flag allows it, the method
 * performs the call; if not, it substitutes a blocked result: false or null for connectivity
 * queries, an IOException for URL connection calls, and a silent no-op for WebView loads. The
 * stream and response-code wrappers read the connection's "connected" field before the call, so
 * monitorRequest is told only about the call that actually opens the connection. The class holds
 * no fields, and webViewOnPageFinished only logs without checking the flag.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SuperAwesomeNetworkBridge {

    // SDK: Super Awesome
    // Desc: Block Network on networkInfo.isConnected() and return false if network is blocked.
    public static boolean networkInfoIsConnected(NetworkInfo targetInstance) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        // When blocked, this reports the network as not connected rather than throwing, so a
        // caller checking connectivity simply sees no connection.
        return NetworkBridge.isNetworkEnabled("tv.superawesome") ?
                targetInstance.isConnected() :
                false;
    }

    // SDK: Super Awesome
    // Desc: Block Network on ConnectivityManager.getActiveNetworkInfo() and return null if network is blocked.
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // Null is also what ConnectivityManager returns when no default network is up, so blocked
        // callers see a familiar result rather than an exception.
        return NetworkBridge.isNetworkEnabled("tv.superawesome") ?
                targetInstance.getActiveNetworkInfo() :
                null;
    }

    // SDK: Super Awesome
    // Desc: Block Network on url.openConnection() and throw IOException if network is blocked.
    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        // The check comes before openConnection, so no connection object is created when blocked,
        // and the IOException matches the type openConnection itself declares.
        if (!NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            throw new IOException("Network access denied.");
        } else {
            return targetInstance.openConnection();
        }
    }

    // SDK: Super Awesome
    // Desc: Block Network on urlConnection.connect() and throw IOException if network is blocked.
    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");

        if (!NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            throw new IOException("Network access denied.");
        }

        // The timestamp is taken before connect() so the report carries the start of the attempt;
        // if connect() throws, nothing is reported.
        long targetTime = System.currentTimeMillis();

        targetInstance.connect();

        String url = targetInstance.getURL().toString();
        NetworkBridge.monitorRequest("tv.superawesome", targetTime, url);
    }

    // SDK: Super Awesome
    // Desc: Block Network on urlConnection.getInputStream() and throw IOException if network is blocked.
    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        if (!NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            throw new IOException("Network access denied.");
        }

        long targetTime = System.currentTimeMillis();
        // Reads the protected URLConnection.connected field by reflection: false means this
        // getInputStream call will open the connection, true means an earlier call already did.
        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        InputStream res = targetInstance.getInputStream();

        String url;
        // Reporting happens only on the call that opened the connection, so a bridged connect()
        // followed by getInputStream() on the same connection produces one report, not two.
        if (!isConnectionOpen) {
            url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("tv.superawesome", targetTime, url);
            // The stream returned by followInputStreamIfNeeded replaces the raw one only on first
            // open; later calls return the platform stream as is.
            res = CreativeInfoManager.followInputStreamIfNeeded("tv.superawesome", url, res);
        }

        return res;
    }

    // SDK: Super Awesome
    // Desc: Block Network on urlConnection.getOutputStream() and throw IOException if network is blocked.
    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        if (!NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            throw new IOException("Network access denied.");
        }

        long targetTime = System.currentTimeMillis();
        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        OutputStream res = targetInstance.getOutputStream();

        String url;
        if (!isConnectionOpen) {
            url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("tv.superawesome", targetTime, url);
            // This mirrors the input path for request bodies: the output stream goes through
            // followOutputStreamIfNeeded only when this call opened the connection.
            res = CreativeInfoManager.followOutputStreamIfNeeded("tv.superawesome", url, res);
        }

        return res;
    }

    // SDK: Super Awesome
    // Desc: Block Network on httpUrlConnection.getResponseCode() and throw IOException if network is blocked.
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        if (!NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            throw new IOException("Network access denied.");
        }

        long targetTime = System.currentTimeMillis();

        boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        // getResponseCode() may itself connect and send the request, which is why the connected
        // flag is captured before it.
        int res = targetInstance.getResponseCode();

        String url;
        // Only the request is reported here; there is no stream to wrap, and the integer code is
        // returned unchanged.
        if (!isConnectionOpen) {
            url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("tv.superawesome", targetTime, url);
        }

        return res;
    }

    // SDK: Super Awesome
    // Desc: Block Network on webview.loadUrl() and skip loading if network is blocked.
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            // The load is logged before it starts; when blocked, neither logging nor loading
            // happens and the caller gets no signal.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    // SDK: Super Awesome
    // Desc: Block Network on webview.loadDataWithBaseURL() and skip loading if network is blocked.
    public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data,
                                                  String mimeType, String encoding, String historyUrl) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        // Unlike webviewLoadUrl, inline data loads are only gated and are never passed to
        // logWebviewLoadURLRequest.
        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    // SDK: Super Awesome
    // Desc: Log page finished loading in WebView.
    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

        // There is no flag check here, so page completion is logged regardless of whether the
        // network is currently blocked.
        NetworkBridge.logWebviewPageFinished(webview, url, "tv.superawesome");
    }
}
