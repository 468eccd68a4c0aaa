/*
 * Stand-in of the belbelix SDK's MRAID part (not in this repository): a WebView container that
 * loads the ad's HTML with an `mraid` object in the page. The page's mraid.close(), expand(),
 * open(url) and resize(...) reach the listeners through the "mraidBridge" JavaScript interface,
 * on the main thread. When the page has loaded it reports mraidViewLoaded, and an interstitial
 * then shows itself expanded.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {
	public static final String BRIDGE_NAME = "mraidBridge";

	/** The page's mraid object, each call handed to the bridge. */
	private static final String MRAID_JS = "<script>window.mraid = (function () {\n"
			+ "  var state = 'loading', listeners = {};\n"
			+ "  function fire(name, args) { (listeners[name] || []).forEach(function (l) { l.apply(null, args || []); }); }\n"
			+ "  window.addEventListener('load', function () { state = 'default'; fire('ready'); });\n"
			+ "  return {\n"
			+ "    getVersion: function () { return '2.0'; },\n"
			+ "    getState: function () { return state; },\n"
			+ "    isViewable: function () { return state !== 'hidden'; },\n"
			+ "    addEventListener: function (n, l) { (listeners[n] = listeners[n] || []).push(l); },\n"
			+ "    removeEventListener: function (n, l) { listeners[n] = (listeners[n] || []).filter(function (x) { return x !== l; }); },\n"
			+ "    close: function () { state = 'hidden'; " + BRIDGE_NAME + ".close(); },\n"
			+ "    expand: function () { state = 'expanded'; " + BRIDGE_NAME + ".expand(); },\n"
			+ "    open: function (url) { " + BRIDGE_NAME + ".open(url); },\n"
			+ "    resize: function (w, h, x, y) { " + BRIDGE_NAME + ".resize(w, h, x || 0, y || 0); }\n"
			+ "  };\n"
			+ "})();</script>\n";

	private final WebView webView;
	private final MRAIDNativeFeatureListener nativeFeatureListener;
	private final MRAIDViewListener listener;
	private final boolean isInterstitial;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean expanded;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public MRAIDView(Context context, String baseUrl, String html, MRAIDNativeFeatureListener nativeFeatureListener,
			MRAIDViewListener listener, boolean isInterstitial) {
		super(context);
		this.nativeFeatureListener = nativeFeatureListener;
		this.listener = listener;
		this.isInterstitial = isInterstitial;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new MRAIDWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				MRAIDView.this.listener.mraidViewLoaded(MRAIDView.this);
				if (MRAIDView.this.isInterstitial) {
					expand();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MRAIDView.this.nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
				return true;
			}
		});
		webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadDataWithBaseURL(baseUrl, MRAID_JS + html, "text/html", "UTF-8", null);
	}

	public WebView getWebView() {
		return webView;
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void expand() {
		if (!expanded) {
			expanded = true;
			listener.mraidViewExpand(this);
		}
	}

	/** What the page's mraid object calls; each call runs on the main thread. */
	public class Bridge {
		@JavascriptInterface
		public void close() {
			main.post(new Runnable() {
				public void run() {
					listener.mraidViewClose(MRAIDView.this);
				}
			});
		}

		@JavascriptInterface
		public void expand() {
			main.post(new Runnable() {
				public void run() {
					MRAIDView.this.expand();
				}
			});
		}

		@JavascriptInterface
		public void open(final String url) {
			main.post(new Runnable() {
				public void run() {
					nativeFeatureListener.mraidNativeFeatureOpenBrowser(url);
				}
			});
		}

		@JavascriptInterface
		public void resize(final int width, final int height, final int offsetX, final int offsetY) {
			main.post(new Runnable() {
				public void run() {
					listener.mraidViewResize(MRAIDView.this, width, height, offsetX, offsetY);
				}
			});
		}
	}

	public void onPause() {
		webView.onPause();
	}

	public void onResume() {
		webView.onResume();
	}

	public void destroy() {
		removeView(webView);
		webView.destroy();
	}
}
