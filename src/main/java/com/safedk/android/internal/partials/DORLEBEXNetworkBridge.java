/*
 * Gates the network calls made for one fixed network name behind NetworkBridge.isNetworkEnabled
 * and reports the requests it lets through back to NetworkBridge. Each method first writes a debug
 * log line, then checks the gate. If the gate is open, it makes the real platform call. If it is
 * closed, URL calls throw IOException, the active network query returns null and WebView loads are
 * skipped without error. Connection-opening calls record a start time before the real call, then
 * pass that time and the URL to monitorRequest. Returned streams may be replaced by the wrappers
 * CreativeInfoManager hands back.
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
import java.util.Map;

public class DORLEBEXNetworkBridge {

    /**
     * Key passed to every gate, monitor and page-finished call in this class, so changing it moves
     * every wrapper to a different setting at once.
     */
    private static final String NETWORK_NAME = "com.dorlebex";

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // When the gate is closed, the caller gets null, the same value getActiveNetworkInfo gives
        // when there is no default network, so the device simply looks offline.
        return NetworkBridge.isNetworkEnabled(NETWORK_NAME) ? targetInstance.getActiveNetworkInfo() : null;
    }

    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            return targetInstance.openConnection();
        } else {
            // A closed gate surfaces as IOException, which callers of openConnection must already
            // catch, so no new exception type reaches them.
            throw new IOException("Network access denied.");
        }
    }

    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            // The time is taken before connect() so the reported duration covers the connection
            // setup. The URL is read only after connect() returns, so a failed connect throws
            // before anything is reported.
            long startTime = System.currentTimeMillis();
            targetInstance.connect();
            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest(NETWORK_NAME, startTime, url);
        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        InputStream res;
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            long startTime = System.currentTimeMillis();
            // The "connected" field is read before getInputStream. If it was false, this call is
            // the one that opens the connection and must be reported here. If it was true,
            // connect() or an earlier call already did the reporting, so none is repeated. The
            // cast unboxes, so this relies on the lookup yielding a Boolean.
            boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            res = targetInstance.getInputStream();
            if(!isConnectionOpen) {
                // GetInputStream was first call, creating connection. need to monitor request.
                String url = targetInstance.getURL().toString();
                NetworkBridge.monitorRequest(NETWORK_NAME, startTime, url);
                // Only a stream from a newly opened connection goes through
                // followInputStreamIfNeeded. The caller receives whatever stream comes back, which
                // may be a wrapper rather than the connection's own stream.
                res = CreativeInfoManager.followInputStreamIfNeeded(NETWORK_NAME, url, res);
            }
        } else {
            throw new IOException("Network access denied.");
        }

        return res;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
        OutputStream res;
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            long startTime = System.currentTimeMillis();
            // Same check-before-call pattern as the input stream path: only the call that actually
            // opens the connection is monitored and has its output stream handed to
            // followOutputStreamIfNeeded.
            boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            res = targetInstance.getOutputStream();
            if(!isConnectionOpen) {
                // GetOutputStream was first call, creating connection. need to monitor request.
                String url = targetInstance.getURL().toString();
                NetworkBridge.monitorRequest(NETWORK_NAME, startTime, url);
                res = CreativeInfoManager.followOutputStreamIfNeeded(NETWORK_NAME, url, res);
            }
        } else {
            throw new IOException("Network access denied.");
        }

        return res;
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        int res;
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            long startTime = System.currentTimeMillis();
            // Same first-opener check as the stream methods, but the result is an int, so the
            // request is only reported and nothing is wrapped.
            boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            res = targetInstance.getResponseCode();
            if(!isConnectionOpen) {
                // GetResponseCode was first call, creating connection. need to monitor request.
                String url = targetInstance.getURL().toString();
                NetworkBridge.monitorRequest(NETWORK_NAME, startTime, url);
            }
        } else {
            throw new IOException("Network access denied.");
        }

        return res;
    }

    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            // The URL is logged before loading. With the gate closed, nothing is logged or loaded
            // and no exception is raised, because loadUrl declares none.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    public static void webviewLoadUrl(WebView targetInstance, String url, Map<String, String> additionalHttpHeaders) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url, additionalHttpHeaders);
        }
    }

    public static void webviewLoadData(WebView targetInstance, String data, String mimeType, String encoding) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            // Raw data loads are gated but, unlike the loadUrl variants, not passed to
            // logWebviewLoadURLRequest.
            targetInstance.loadData(data, mimeType, encoding);
        }
    }

    public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if(NetworkBridge.isNetworkEnabled(NETWORK_NAME)) {
            targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // Not gated: a page-finished event is logged under this network name even when network
        // access is off.
        NetworkBridge.logWebviewPageFinished(webview, url, NETWORK_NAME);
    }
}
