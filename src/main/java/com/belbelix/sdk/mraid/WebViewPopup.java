/*
 * Loads a URL in an invisible popup that covers the whole window, follows the page's redirects
 * there, and hands the final URL to another app through an ACTION_VIEW intent. At most one popup
 * exists at a time: popupWindow and popupWebView are static, show tears down any earlier popup
 * before building a new one, and close clears both. The anonymous WebViewClient keeps three flags
 * across its callbacks to tell the page from the first load apart from pages reached by redirects.
 * When a page finishes with no redirect pending, it closes the popup and calls openUrl once. The
 * static fields have no locking, and WebView and PopupWindow are UI-thread objects, so every call
 * comes from that thread.
 */
package com.belbelix.sdk.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belbelix.sdk.mraid.internal.MRAIDLog;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.partials.BelbelixCameraBridge;
import com.safedk.android.internal.partials.BelbelixNetworkBridge;
import com.safedk.android.utils.Logger;

public final class WebViewPopup {

    /**
     * Both are set by show and cleared by close, and every caller shares them, including
     * MraidActivity.handleDestroy.
     */
    @Nullable
    private static PopupWindow popupWindow;
    @Nullable
    private static WebView popupWebView;

    /**
     * Close popup web view, and stop and destroy its WebView
     */
    public static void close() {
        // Errors from dismiss are only logged, and then the fields are not cleared.
        try {
            if (popupWindow != null) {
                // Dismissing runs the listener given to show, so for MraidActivity this also
                // finishes the activity.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }
            if (popupWebView != null) {
                // Loading stops before destroy, and the field is then cleared so a later show or
                // close cannot reach the destroyed view.
                popupWebView.stopLoading();
                popupWebView.destroy();
                popupWebView = null;
            }
        } catch (Exception exception) {
            MRAIDLog.e("Close WebView error!", exception);
        }
    }

    private static void openUrl(@NonNull Context context, @NonNull String url) {
        // Any exception, for example from a URL no app can handle, is only logged, so
        // handlePageFinished still marks the URL as opened.
        try {
            contextStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception exception) {
            MRAIDLog.d(String.format("May be used wrong URL [%s], exception: %s", url, exception.toString()));
        }
    }

    public static void contextStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent does nothing; otherwise BrandSafetyUtils.detectAdClick sees the intent
        // before it is passed to BelbelixCameraBridge.activityStartActivity with the given
        // context.
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent);
        BelbelixCameraBridge.activityStartActivity(context, intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void show(@NonNull final Activity activity,
                            @NonNull final String url,
                            @Nullable Integer animationStyle,
                            @Nullable PopupWindow.OnDismissListener listener) {
        // For a finishing activity nothing is shown and the dismiss listener is never called.
        if (activity.isFinishing()) {

            return;
        }

        if (popupWindow != null) {
            // Replacing an earlier popup runs that popup's dismiss listener.
            close();
        }

        View container = activity.getWindow().getDecorView();

        // A transparent outer layout holds a white inner layout whose 1-pixel padding shows as a
        // border around the WebView.
        final RelativeLayout offerWallLayout = new RelativeLayout(activity);
        offerWallLayout.setBackgroundColor(Color.TRANSPARENT);

        final RelativeLayout offerWallInnerLayout = new RelativeLayout(activity);
        offerWallLayout.addView(offerWallInnerLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        offerWallInnerLayout.setPadding(1, 1, 1, 1);
        offerWallInnerLayout.setBackgroundColor(Color.WHITE);


        final WebView webView = new WebView(activity);
        popupWebView = webView;
        offerWallInnerLayout.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // The cast holds because addView above gave the WebView RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new MRAIDWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Example: loading A starts a page, which clears initialPage; a redirect to B arrives
            // through shouldOverrideUrlLoading and sets redirected; when A finishes, redirected is
            // reset; when B finishes, initialPage becomes true, so the popup closes and B opens
            // once.
            boolean urlOpened;
            boolean redirected;
            boolean initialPage = true;

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/WebViewPopup$1;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
                BelbelixNetworkBridge.webViewOnPageFinished(view, url);
                StartTimeStats startTimeStats = StartTimeStats.getInstance();
                startTimeStats.startMeasure("com.belbelix",
                        "Lcom/belbelix/sdk/mraid/WebViewPopup$1;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
                handlePageFinished(view, url);
                startTimeStats.stopMeasure("Lcom/belbelix/sdk/mraid/WebViewPopup$1;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Any page start marks the first load as under way, so later navigations count as
                // redirects.
                initialPage = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error closes the whole popup, which runs its dismiss listener, and no
                // URL is opened.
                super.onReceivedError(view, errorCode, description, failingUrl);
                close();
            }

            @Override
            public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
                MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
                // Returning true keeps the WebView from loading the URL itself; the URL is loaded
                // through BelbelixNetworkBridge.webviewLoadUrl instead.
                if (!initialPage) {
                    redirected = true;
                }

                initialPage = false;
                BelbelixNetworkBridge.webviewLoadUrl(view, url);
                return true;
            }

            public void handlePageFinished(WebView view, String url) {
                if (!redirected) {
                    initialPage = true;
                }
                // The popup is closed before openUrl so it is gone before the intent starts, and
                // urlOpened limits each popup to one external open.
                if (initialPage && !redirected && !urlOpened) {
                    close();
                    openUrl(activity, url);
                    urlOpened = true;
                } else {
                    // Clearing redirected lets the next finished page qualify.
                    redirected = false;
                }
            }
        });

        // If showing fails, the error is only logged and the URL still loads, while popupWindow
        // stays assigned.
        try {
            // The popup covers the whole window.
            popupWindow = new PopupWindow(offerWallLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (animationStyle != null) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            popupWindow.setOnDismissListener(listener);
            popupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);

        } catch (Exception e) {
            MRAIDLog.e("WebView creation failed!", e);
        }

        // The layout turns invisible right after showing, so the redirect pages stay hidden while
        // the popup still covers the window.
        offerWallLayout.setVisibility(View.INVISIBLE);
        MRAIDLog.d(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
        // The first load starts only after the client is set, so its callbacks reach the flags
        // above.
        BelbelixNetworkBridge.webviewLoadUrl(webView, url);
    }
}
