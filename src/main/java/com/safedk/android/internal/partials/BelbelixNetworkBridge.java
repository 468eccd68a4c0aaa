/*
 * Wraps connectivity queries, URL and URLConnection calls, SocketFactory socket creation and
 * WebView loads under NetworkBridge.isNetworkEnabled("com.belbelix"). Calls that can start a
 * request note a start time, run the real call, and then pass that time and the URL to
 * NetworkBridge.monitorRequest. The URLConnection wrappers first read the connection's "connected"
 * field by reflection and report only when it was false. A connection used for several calls, for
 * example getResponseCode followed by getInputStream, is therefore reported once, by whichever
 * call connects it. webViewOnPageFinished is the one wrapper that does not check the switch.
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
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.SocketFactory;

/**
 * Every wrapper checks NetworkBridge.isNetworkEnabled("com.belbelix") first. When it is off, the
 * wrapper returns null or false, skips the call, or throws IOException, matching how the real call
 * reports having no network.
 */
public class BelbelixNetworkBridge {
    /**
     * null is also what getActiveNetworkInfo returns when no network is active, so a denial sends
     * callers down their offline path.
     */
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager connectivityMgr) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return connectivityMgr.getActiveNetworkInfo();
    	} else {
    		return null;
    	}
    }
    
    /**
     * Returns null when denied, the same result the real call gives for a type it does not know,
     * so callers already check for it.
     */
    public static NetworkInfo connectivityManagerGetNetworkInfo(ConnectivityManager connectivityMgr, int connectivityType) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->connectivityManagerGetNetworkInfo(Landroid/net/ConnectivityManager;I)Landroid/net/NetworkInfo;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return connectivityMgr.getNetworkInfo(connectivityType);
    	} else {
    		return null;
    	}
    }
    
    /**
     * When denied, networkInfo is never dereferenced, so a null passed on from the two wrappers
     * above yields false instead of a NullPointerException; when allowed it must be non-null.
     */
    public static boolean networkInfoIsConnected(NetworkInfo networkInfo) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return networkInfo.isConnected();
    	} else {
    		return false;
    	}
    }
    
    /**
     * Same rule as networkInfoIsConnected: a denial or a null from the wrappers above reads as not
     * connected.
     */
    public static boolean networkInfoIsConnectedOrConnecting(NetworkInfo networkInfo) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return networkInfo.isConnectedOrConnecting();
    	} else {
    		return false;
    	}
    }

    /**
     * openConnection does not connect, so nothing is timed or reported here; the request is
     * reported later by the stream or response wrapper that connects it.
     */
    public static URLConnection urlOpenConnection(URL url) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return url.openConnection();
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }

    public static InputStream urlOpenStream(URL url) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->urlOpenStream(Ljava/net/URL;)Ljava/io/InputStream;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		// Taken before openStream, which connects and reads the response headers, so the
    		// reported span covers both.
    		long startTimestamp = System.currentTimeMillis();
    		InputStream res = url.openStream();
    		// Reached only if openStream returns; when it throws, the request is not reported.
    		NetworkBridge.monitorRequest("com.belbelix", startTimestamp, url.toString());
    		return res;
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }

    public static InputStream urlConnectionGetInputStream(URLConnection connection) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		long startTimestamp = System.currentTimeMillis();
    		// Read before getInputStream because that call connects implicitly and sets the field.
    		// For example, on a fresh connection this reads false, so the request is reported; a
    		// second call on the same connection reads true and reports nothing.
    		boolean isConnectionOpen =(Boolean) Utils.getReflectionFieldValue(connection, "connected");
    		InputStream res = connection.getInputStream();
    		if (!isConnectionOpen) {
    			String url = connection.getURL().toString();
    			NetworkBridge.monitorRequest("com.belbelix", startTimestamp, url);
    			// The caller receives whatever followInputStreamIfNeeded returns in place of the
    			// raw stream; a connection that was already open gets the raw stream.
    			res = CreativeInfoManager.followInputStreamIfNeeded("com.belbelix",url,res);
    		}
    		return res;
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection connection) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		long startTimestamp = System.currentTimeMillis();
    		// getOutputStream also connects implicitly, so the field is read beforehand with the
    		// same once-per-connection rule as the input wrapper.
    		boolean isConnectionOpen =(Boolean) Utils.getReflectionFieldValue(connection, "connected");
    		OutputStream res = connection.getOutputStream();
    		if (!isConnectionOpen) {
    			String url = connection.getURL().toString();
    			NetworkBridge.monitorRequest("com.belbelix", startTimestamp, url);
    			// The returned stream takes the place of the raw one; writes go through whatever
    			// followOutputStreamIfNeeded returns.
    			res = CreativeInfoManager.followOutputStreamIfNeeded("com.belbelix",url,res);
    		}
    		return res;
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection connection) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		long startTimestamp = System.currentTimeMillis();
    		// If this call connects, it takes the report, and a later urlConnectionGetInputStream
    		// on the same connection reads true, so it neither reports again nor passes its stream
    		// to followInputStreamIfNeeded.
    		boolean isConnectionOpen =(Boolean) Utils.getReflectionFieldValue(connection, "connected");
    		int res = connection.getResponseCode();
    		if (!isConnectionOpen) {
    			String url = connection.getURL().toString();
   			    NetworkBridge.monitorRequest("com.belbelix", startTimestamp, url);
    		}
    		return res;
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }

    public static String httpUrlConnectionGetResponseMessage(HttpURLConnection connection) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		long startTimestamp = System.currentTimeMillis();
    		// Same once-per-connection check as getResponseCode; the message itself is returned
    		// unchanged.
    		boolean isConnectionOpen =(Boolean) Utils.getReflectionFieldValue(connection, "connected");
    		String res = connection.getResponseMessage();
    		if (!isConnectionOpen) {
    			String url = connection.getURL().toString();
   			    NetworkBridge.monitorRequest("com.belbelix", startTimestamp, url);
    		}
    		return res;
    	} else {
    		throw new IOException("Network access denied.");
    	}
    }
    

	/**
	 * Sockets are gated but not timed or reported; this overload returns an unconnected socket,
	 * and connecting it later does not go through this class.
	 */
	public static Socket socketFactoryCreateSocket(SocketFactory factory) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;)Ljava/net/Socket;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return factory.createSocket();
    	} else {
    		throw new IOException("Network access denied");
    	}
	}

    /**
     * Host name, port and local binding are passed unchanged in this and the following overloads;
     * only the switch decides whether the factory is called.
     */
    public static Socket socketFactoryCreateSocket(SocketFactory factory, String hostname, int port) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;Ljava/lang/String;I)Ljava/net/Socket;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return factory.createSocket(hostname, port);
    	} else {
    		throw new IOException("Network access denied");
    	}
	}

    public static Socket socketFactoryCreateSocket(SocketFactory factory, InetAddress host, int port) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;Ljava/net/InetAddress;I)Ljava/net/Socket;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return factory.createSocket(host, port);
    	} else {
    		throw new IOException("Network access denied");
    	}
	}

    public static Socket socketFactoryCreateSocket(SocketFactory factory, InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;Ljava/net/InetAddress;ILjava/net/InetAddress;I)Ljava/net/Socket;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return factory.createSocket(host, port, localHost, localPort);
    	} else {
    		throw new IOException("Network access denied");
    	}
	}

    public static Socket socketFactoryCreateSocket(SocketFactory factory, String hostname, int port, InetAddress localHost, int localPort) throws IOException {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->socketFactoryCreateSocket(Ljavax/net/SocketFactory;Ljava/lang/String;ILjava/net/InetAddress;I)Ljava/net/Socket;");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		return factory.createSocket(hostname, port, localHost, localPort);
    	} else {
    		throw new IOException("Network access denied");
    	}
	}
    

	/**
	 * A denied load is dropped without an exception, and the WebView keeps its current content.
	 * When allowed, the request is logged before loadUrl starts it.
	 */
	public static void webviewLoadUrl(WebView webview, String url) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		NetworkBridge.logWebviewLoadURLRequest(webview,url);
    		webview.loadUrl(url);
    	}
    }

	/**
	 * Gated like loadUrl, but neither data wrapper logs the request first.
	 */
	public static void webviewLoadData(WebView webview, String data, String mimeType, String encoding) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		webview.loadData(data, mimeType, encoding);
    	}
    }

	public static void webviewLoadDataWithBaseURL(WebView webview, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    	Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    	if (NetworkBridge.isNetworkEnabled("com.belbelix")) {
    		 webview.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    	}
    }

    /**
     * Runs whatever the switch says, so pages that finish are reported with the key passed
     * explicitly.
     */
    public static void webViewOnPageFinished(WebView webview, String url)  {
        Logger.d("BelbelixNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/BelbelixNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        NetworkBridge.logWebviewPageFinished(webview,url,"com.belbelix");
    }
}
