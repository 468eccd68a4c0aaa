/*
 * Sets up a WebView for banner content: JavaScript, DOM storage and an app cache are on, zoom is
 * off, and file and content access are off. Each view owns a WebViewController that receives every
 * touch event. The controller reports readiness back through markReady, which sets the flag that
 * isReady returns. Setup is gated by DexBridge.isSDKEnabled("com.my.target"); when that check
 * fails, setup is skipped, isReady returns false and onMeasure reports 0 by 0. On KitKat, the
 * first banner to be set up also attaches a hidden 1x1 WebView window, guarded by a static flag.
 */
package com.my.target.core.ui.views.chrome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.myTargetNetworkBridge;
import com.safedk.android.utils.Logger;

/**
 * Implements ReadyCallback so that its controller can set the ready flag through markReady.
 */
public class BannerWebView extends WebView implements WebViewController.ReadyCallback {

    private WebViewController controller;
    /**
     * Set only by markReady; nothing in this class clears it, so once true it stays true.
     */
    private boolean ready;
    /** Shared by every banner, so the window-level workaround WebView is added once per process. */
    private static boolean workaroundApplied;

    /**
     * All three constructors share the same gate. setupWebView runs only when the measure starts;
     * otherwise the view keeps default WebView settings and has no controller.
     */
    public BannerWebView(Context context) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        // the instrumented constructor body logs its own entry as well
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;)V")) {
            setupWebView();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;)V");
    }

    public BannerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            setupWebView();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public BannerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            setupWebView();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The controller is created before the touch listener, which uses it on every event, and the
     * one-time window workaround runs after the settings are applied.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;->c()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/BannerWebView;->c()V");

        controller = new WebViewController(getContext(), this);
        controller.setReadyCallback(this);

        // Every event goes to the controller. Only ACTION_MOVE is consumed, so the WebView itself
        // does not scroll on drags, while downs and ups still reach it and taps keep working.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                controller.handleTouchEvent(event);
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // JavaScript and DOM storage are on so banner markup can run scripts and use local
        // storage.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        // The app cache is kept under the application's cache directory, set just below.
        this.getSettings().setAppCacheEnabled(true);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        // File access is off. Content access is switched off from HONEYCOMB, and cross access from
        // file URLs from JELLY_BEAN, the levels where these setters appear.
        this.getSettings().setAllowFileAccess(false);
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            this.getSettings().setAllowContentAccess(false);
        }
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            this.getSettings().setAllowFileAccessFromFileURLs(false);
            this.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // The flag is set after the first call on any API level, so later banners skip even the
        // version check.
        if (!workaroundApplied) {
            avoidWebViewCrashBug(getContext());
            workaroundApplied = true;
        }

        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;->c()V");
    }

    /** On KitKat, attaches a 1x1 transparent WebView to the window manager. */
    private static void avoidWebViewCrashBug(Context context) {
        // Every API level other than KITKAT returns here with no side effects.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT)
            return;

        // Built on the application context rather than the context passed in, so this window view
        // does not hold on to a banner's Activity.
        WebView workaroundWebView = new WebView(context.getApplicationContext());
        workaroundWebView.setBackgroundColor(0x00000000); //transparent
        // Loads a blank text/html document with no base URL.
        myTargetNetworkBridge.webviewLoadDataWithBaseURL(
        		workaroundWebView, null,"", "text/html","UTF-8", null);

        // A 1x1 transparent TYPE_TOAST window at the top-start corner that takes neither focus nor
        // touches and is hardware accelerated.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = 1;
        lp.height = 1;
        lp.type = WindowManager.LayoutParams.TYPE_TOAST;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        lp.format = PixelFormat.TRANSPARENT;
        lp.gravity = Gravity.START | Gravity.TOP;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Nothing in this class removes this view, so it stays attached to the window manager for
        // the life of the process.
        wm.addView(workaroundWebView, lp);
    }

    /**
     * Called through ReadyCallback. When the gate is off the flag is left untouched.
     */
    @Override
    public final void markReady() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;->a()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/BannerWebView;->a()V");
        ready = true;
        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;->a()V");
    }

    /**
     * Returns false whenever the gate is off, even if markReady ran earlier.
     */
    public final boolean isReady() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/BannerWebView;->b()Z");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/BannerWebView;->b()Z");
        boolean result = ready;
        instance.stopMeasure("Lcom/my/target/core/ui/views/chrome/BannerWebView;->b()Z");
        return result;
    }

    /**
     * Unlike the other methods there is no logging or timing here. When disabled it reports 0 by 0
     * without asking the superclass to measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
