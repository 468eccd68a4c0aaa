/*
 * Wraps network entry points from java.net, Apache HttpClient and WebView for the key
 * "com.ansca.corona", logging each call through Logger.d first. When
 * NetworkBridge.isNetworkEnabled is false, the stream and socket methods throw IOException, while
 * the WebView methods simply do nothing. Calls that reach a server note the time before the call
 * and pass it with the URL to NetworkBridge.monitorRequest after the call returns, so a request
 * that throws is never reported. For URLConnection getters the "connected" field is read by
 * reflection beforehand, so that only the call that actually opens the connection is reported and,
 * for streams, wrapped by CreativeInfoManager.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class CoronaNetworkBridge {
	
	/**
	 * Only gates; opening a URLConnection sends no request, so nothing is monitored until connect
	 * or one of the getters below.
	 */
	public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		return targetInstance.openConnection();
	}
	
	public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		// Taken before connect so the reported duration covers connection setup; if connect
		// throws, monitorRequest is skipped.
		long startTime = System.currentTimeMillis();
		targetInstance.connect();
		String url = targetInstance.getURL().toString();
		NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
	}
	
	public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		long startTime = System.currentTimeMillis();
		// Must be read before getInputStream, which connects implicitly and would set the field; a
		// false value means this very call opens the connection and so is the one to report.
		boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
		InputStream res = targetInstance.getInputStream();
		if (!isConnectionOpen) {
			String url = targetInstance.getURL().toString();
			NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
			// Only fresh connections are reported and passed through followInputStreamIfNeeded,
			// which may return a different stream; the caller reads through whatever comes back.
			// If connect already ran, it reported the request and the raw stream is returned.
			res = CreativeInfoManager.followInputStreamIfNeeded("com.ansca.corona", url, res);
		}	
		return res;
	}
	
	public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		long startTime = System.currentTimeMillis();
		// Same reflection check as for the input stream, since getOutputStream also connects
		// implicitly on a connection not yet opened.
		boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
		OutputStream res = targetInstance.getOutputStream();
		if (!isConnectionOpen) {
			String url = targetInstance.getURL().toString();
			NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
			// The output stream may likewise come back wrapped, so callers must write through the
			// returned object.
			res = CreativeInfoManager.followOutputStreamIfNeeded("com.ansca.corona", url, res);
		}
		return res;
	}

	public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		long startTime = System.currentTimeMillis();
		// getResponseCode opens the connection if needed, so it is reported only when the field
		// was false beforehand; no stream is wrapped here.
		boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
		int res = targetInstance.getResponseCode();
		if (!isConnectionOpen) {
			String url = targetInstance.getURL().toString();
			NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
		}	
		return res;
	}


	public static String httpUrlConnectionGetResponseMessage(HttpURLConnection targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->httpUrlConnectionGetResponseMessage(Ljava/net/HttpURLConnection;)Ljava/lang/String;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		long startTime = System.currentTimeMillis();
		// Same once-per-connection rule as getResponseCode; whichever of these getters runs first
		// on an unopened connection is the one reported.
		boolean isConnectionOpen = (Boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
		String res = targetInstance.getResponseMessage();
		if (!isConnectionOpen) {
			String url = targetInstance.getURL().toString();
			NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
		}	
		return res;
	}
	
	/**
	 * Sockets are only gated: their traffic goes to no monitor and their streams are not wrapped.
	 */
	public static InputStream socketGetInputStream(Socket targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->socketGetInputStream(Ljava/net/Socket;)Ljava/io/InputStream;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		return targetInstance.getInputStream();
	}
	
	public static OutputStream socketGetOutputStream(Socket targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->socketGetOutputStream(Ljava/net/Socket;)Ljava/io/OutputStream;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		return targetInstance.getOutputStream();
	}
	
	/**
	 * port and backlog are passed to ServerSocket unchanged.
	 */
	public static ServerSocket serverSocketCtor(int port, int backlog) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->serverSocketCtor(II)Ljava/net/ServerSocket;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		return new ServerSocket(port, backlog);
	}
	
	/**
	 * The gate is checked before accept blocks, so a flag change while waiting does not stop the
	 * connection that is then accepted.
	 */
	public static Socket serverSocketAccept(ServerSocket targetInstance) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->serverSocketAccept(Ljava/net/ServerSocket;)Ljava/net/Socket;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied.");
		}
		return targetInstance.accept();
	}
	
	/**
	 * Unlike the methods above, a disabled state throws nothing: the load is silently dropped and
	 * the caller gets no signal.
	 */
	public static void webviewLoadUrl(WebView targetInstance, String url) {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
		if (NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			// Logged before loadUrl, and only when the load will actually happen.
			NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
			targetInstance.loadUrl(url);
		}
	}
	
	/**
	 * Gated like webviewLoadUrl but not logged, so posted pages leave no load record here.
	 */
	public static void webviewPostUrl(WebView targetInstance, String url, byte[] postData) {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->webviewPostUrl(Landroid/webkit/WebView;Ljava/lang/String;[B)V");
		if (NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			targetInstance.postUrl(url, postData);
		}
	}
	
	/**
	 * Not gated: page-finished events are logged under the key whether or not network access is
	 * enabled.
	 */
	public static void webViewOnPageFinished(WebView webview, String url) {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
		NetworkBridge.logWebviewPageFinished(webview, url, "com.ansca.corona");
	}
	
	public static HttpResponse httpClientExecute(HttpClient targetInstance, HttpUriRequest request) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied");
		}
		// The URL is taken before execute so it is known for the report; the report itself happens
		// only if execute returns without throwing.
		String url = request.getURI().toString();
		long startTime = System.currentTimeMillis();
		HttpResponse res = targetInstance.execute(request);
		NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
		return res;
	}
	
	/**
	 * Same flow as the two-argument overload, with the HttpContext passed through unchanged to
	 * execute.
	 */
	public static HttpResponse httpClientExecute(HttpClient targetInstance, HttpUriRequest request, HttpContext context) throws IOException {
		Logger.d("CoronaNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/CoronaNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;Lorg/apache/http/protocol/HttpContext;)Lorg/apache/http/HttpResponse;");
		if (!NetworkBridge.isNetworkEnabled("com.ansca.corona")) {
			throw new IOException("Network access denied");
		}
		String url = request.getURI().toString();
		long startTime = System.currentTimeMillis();
		HttpResponse res = targetInstance.execute(request, context);
		NetworkBridge.monitorRequest("com.ansca.corona", startTime, url);
		return res;
	}
}
