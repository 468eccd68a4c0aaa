/*
 * Hands out one video ad per ad unit id. It reuses what the shared static cache returns for that
 * id, and otherwise wraps a new implementation and registers the wrapper in the cache. The cache
 * is built by the static initializer, and that build is timed, only while the belbelix SDK is
 * enabled; otherwise obtainAd builds it on first use. Both public entry points go through obtainAd
 * and then call reloadAd or reloadAndShowAd on the ad they return.
 */
package com.belbelix.sdk.video;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.video.listeners.VideoAdCallback;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VideoAdPool {
    /**
     * Made by the static initializer while SafeDK reports the SDK as enabled, else on first use.
     */
    @NonNull
    private static VideoAdCache cache = null;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/video/VideoAdPool;-><clinit>()V");
        // The cache is only built, and its build timed, while the belbelix SDK is enabled.
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.belbelix", "Lcom/belbelix/sdk/video/VideoAdPool;-><clinit>()V");
            initCache();
            startTimeStats.stopMeasure("Lcom/belbelix/sdk/video/VideoAdPool;-><clinit>()V");
        }
    }

    static void initCache() {
        cache = new VideoAdCache();
    }

    /**
     * Private, because the pool is used only through its static methods.
     */
    private VideoAdPool() {
    }

    @NonNull
    @UiThread
    public static VideoAd load(@NonNull Activity activity, @NonNull String adUnitId,
                               boolean closeButtonEnabled, @Nullable VideoAdCallback callback) {
        VideoAd videoAd = obtainAd(activity, adUnitId, closeButtonEnabled, callback);
        videoAd.reloadAd();
        return videoAd;
    }

    @NonNull
    @UiThread
    public static VideoAd loadAndShow(@NonNull Activity activity, @NonNull String adUnitId,
                                      boolean closeButtonEnabled, @Nullable VideoAdCallback callback) {
        VideoAd videoAd = obtainAd(activity, adUnitId, closeButtonEnabled, callback);
        videoAd.reloadAndShowAd();
        return videoAd;
    }

    @NonNull
    private static VideoAd obtainAd(@NonNull Activity activity,
                                    @NonNull String adUnitId,
                                    boolean showCloseButton,
                                    @Nullable VideoAdCallback callback) {
        // A null or empty id is rejected before the cache is touched.
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId is missing");
        }
        // Covers the case where the static initializer skipped initCache because the SDK was
        // disabled at class load.
        if (cache == null) {
            initCache();
        }
        VideoAd ad = cache.get(adUnitId, new VideoAdFactory(activity, showCloseButton));

        // A null result means the cache gave no ad for this id. The new wrapper is given the cache
        // as well as the implementation, and is added before it is returned.
        if (ad == null) {
            VideoAdImpl videoAdImpl = new VideoAdImpl(
                    activity, adUnitId, showCloseButton, callback);
            VideoAdWrapper videoAdWrapper = new VideoAdWrapper(videoAdImpl, cache);
            cache.add(videoAdWrapper);
            ad = videoAdWrapper;
        }
        // Runs for both new and reused ads, so the ad that is returned always gets the callback
        // passed to this call.
        ad.setCallback(callback);
        return ad;
    }
}
