/*
 * A WebView that loads a file path only while the dorlebex SDK is enabled, and measures to zero
 * size while it is disabled. The public constructor delegates to the private one, which loads the
 * path only if startMeasureIfSDKEnabled returns true. The public constructor then stops that
 * measure.
 */
package com.dorlebex.sdk.api.gif.views;

import android.content.Context;
import android.webkit.WebView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.DORLEBEXNetworkBridge;
import com.safedk.android.utils.Logger;

/**
 * WebView whose content is loaded from the given file path while the dorlebex SDK is enabled.
 */
public class GifWebView extends WebView {

    public GifWebView(Context context, String filePath) {
        // The StartTimeStats argument only selects the private overload; its body never reads it.
        this(context, filePath, StartTimeStats.getInstance());
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/gif/views/GifWebView;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/dorlebex/sdk/api/gif/views/GifWebView;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
    }

    private GifWebView(Context context, String filePath, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("DORLEBEX|SafeDK: Execution> Lcom/dorlebex/sdk/api/gif/views/GifWebView;-><init>(Landroid/content/Context;Ljava/lang/String;)V");
        // The URL is only loaded while the SDK is enabled
        if (!DexBridge.startMeasureIfSDKEnabled("com.dorlebex|Lcom/dorlebex/sdk/api/gif/views/GifWebView;-><init>(Landroid/content/Context;Ljava/lang/String;)V")) {
            // Leaves the view empty: no URL is loaded through the network bridge.
            return;
        }
        DORLEBEXNetworkBridge.webviewLoadUrl(this, filePath);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DexBridge.isSDKEnabled("com.dorlebex")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Reports a 0 by 0 size, so a disabled view takes no room in its parent.
            setMeasuredDimension(0, 0);
        }
    }
}
