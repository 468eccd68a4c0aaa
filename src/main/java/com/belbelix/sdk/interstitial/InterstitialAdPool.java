/*
 * Hands out interstitial ads keyed by ad unit ID from one static cache shared by every caller in
 * the process. Each public load variant goes through getOrCreateAd, which reuses a cached ad or
 * builds, wraps and caches a new one, then attaches the caller's callback. The variant then starts
 * a plain reload, a reload with show, or a reload with delayed show. The cache is made either by
 * the static initializer or lazily on the first request, so callers need no setup call first.
 */
package com.belbelix.sdk.interstitial;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.belbelix.sdk.interstitial.listeners.InterstitialAdCallback;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class InterstitialAdPool {

    /**
     * Made by the static initializer while SafeDK reports the SDK as enabled, else on first use.
     */
    @NonNull
    private static InterstitialAdCache adCache = null;

    // The cache is only created while the SDK is enabled in SafeDK.
    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/interstitial/InterstitialAdPool;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/interstitial/InterstitialAdPool;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/belbelix/sdk/interstitial/InterstitialAdPool;-><clinit>()V");
        }
    }

    /**
     * Replaces any existing cache, so a second call would drop every ad it held; here it only runs
     * at class init, when the field is still null, or when getOrCreateAd finds it null.
     */
    static void initStatics() {
        adCache = new InterstitialAdCache();
    }

    private InterstitialAdPool() {
    }

    public static InterstitialAd load(@NonNull final Activity activity,
                                      @NonNull final String adUnitId) {
        return load(activity, adUnitId, null);
    }

    @UiThread
    @NonNull
    public static InterstitialAd load(@NonNull final Activity activity,
                                      @NonNull final String adUnitId,
                                      @Nullable final InterstitialAdCallback callback) {
        @NonNull final InterstitialAd interstitialAd = getOrCreateAd(activity, adUnitId, callback);
        // The reload runs on every call, including when the ad came back from the cache.
        interstitialAd.reloadAd();
        return interstitialAd;
    }

    @UiThread
    @NonNull
    public static InterstitialAd loadAndShow(@NonNull final Activity activity,
                                             @NonNull final String adUnitId) {
        return loadAndShow(activity, adUnitId, null);
    }

    @UiThread
    @NonNull
    public static InterstitialAd loadAndShow(@NonNull final Activity activity,
                                             @NonNull final String adUnitId,
                                             @Nullable final InterstitialAdCallback callback) {
        @NonNull final InterstitialAd interstitialAd = getOrCreateAd(activity, adUnitId, callback);
        interstitialAd.reloadAndShowAd();
        return interstitialAd;
    }

    @UiThread
    @NonNull
    public static InterstitialAd loadAndShowWithDelay(@NonNull final Activity activity,
                                                      @NonNull final String adUnitId) {
        return loadAndShowWithDelay(activity, adUnitId, null);
    }

    @UiThread
    @NonNull
    public static InterstitialAd loadAndShowWithDelay(@NonNull final Activity activity,
                                                      @NonNull final String adUnitId,
                                                      @Nullable final InterstitialAdCallback callback) {
        @NonNull final InterstitialAd interstitialAd = getOrCreateAd(activity, adUnitId, callback);
        interstitialAd.reloadAndShowAdWithDelay();
        return interstitialAd;
    }

    @NonNull
    private static InterstitialAd getOrCreateAd(@NonNull final Activity activity,
                                                @NonNull final String adUnitId,
                                                @Nullable final InterstitialAdCallback callback) {
        // TextUtils.isEmpty is true for both null and "", so either is rejected before the cache
        // is touched.
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId is missing");
        }
        // Covers the case where the static initializer skipped initStatics because SafeDK reported
        // the SDK disabled when the class loaded.
        if (adCache == null) {
            initStatics();
        }
        // The current activity reaches the lookup through a new AdFactory built on each call.
        @Nullable InterstitialAd interstitialAd = adCache.get(adUnitId, new AdFactory(activity));
        if (null == interstitialAd) {
            // On a miss, the ad is built around a fresh InterstitialAdImpl with its own
            // AdEventHandler, and the wrapper is given the cache itself. It is then added so that
            // the next call with the same unit ID can find it.
            final InterstitialAdWrapper wrapper = new InterstitialAdWrapper(new InterstitialAdImpl(activity, adUnitId, new AdEventHandler()), adCache);
            adCache.add(wrapper);
            interstitialAd = wrapper;
        }
        // Runs for cached and new ads alike, so the latest caller's callback, null included, is
        // what the ad is handed, in place of one set by an earlier call.
        interstitialAd.setCallback(callback);
        return interstitialAd;
    }
}
