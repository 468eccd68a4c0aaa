package com.belbelix.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belbelix.sdk.banner.cache.BannerAdParams;
import com.belbelix.sdk.banner.listeners.BannerAdCallback;
import com.belbelix.sdk.base.AdUnitStorage;
import com.belbelix.sdk.consts.AdType;
import com.belbelix.sdk.mediation.BannerSize;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * {@link BannerAdPool} should be used to create, pool and load {@link BannerAd} objects.
 * <p>
 * {@link #load(Activity, String, ViewGroup, BannerSize)}
 * {@link #load(Activity, String, ViewGroup, BannerSize, BannerAdCallback)} should be used to initiate
 * {@link BannerAd} ad load process.
 */
public class BannerAdPool {
    /**
     * Made by the static initializer while SafeDK reports the SDK as enabled, else on first use.
     */
    @NonNull
    private static BannerAdCache adCache;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/banner/BannerAdPool;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/banner/BannerAdPool;-><clinit>()V");
            initCache();
            instance.stopMeasure("Lcom/belbelix/sdk/banner/BannerAdPool;-><clinit>()V");
        }
    }

    static void initCache() {
        adCache = new BannerAdCache();
    }

    private BannerAdPool() {
        // should not be instantiated
    }

    /**
     * Init {@link BannerAd} ad load process.
     * This is an equivalent of {@link #load(Activity, String, ViewGroup, BannerSize, BannerAdCallback)} with callback
     * being set as null.
     *
     * @param activity      The {@link Activity} activity that holds the banner.
     * @param adUnitId      Supplied unique identifier for this {@link BannerAd} ad placement.
     * @param containerView The {@link ViewGroup} view inside which {@link BannerAd} banner should be placed.
     * @param bannerSize    The size of banner, to be used as enumeration. {@link BannerSize}
     * @return An instance of {@link BannerAd} banner ad to be used.
     * @throws IllegalArgumentException If supplied adUnitId is empty or missing, or wrong BannerSize.
     */
    @NonNull
    @UiThread
    public static BannerAd load(@NonNull final Activity activity, @NonNull final String adUnitId,
                                @NonNull final ViewGroup containerView, @NonNull final BannerSize bannerSize) {
        return load(activity, adUnitId, containerView, bannerSize, null);
    }

    /**
     * Init {@link BannerAd} ad load process.
     *
     * @param activity      The {@link Activity} activity that holds the banner.
     * @param adUnitId      Supplied unique identifier for this {@link BannerAd} ad placement.
     * @param containerView The {@link ViewGroup} view inside which {@link BannerAd} banner should be placed.
     * @param bannerSize    The size of banner, to be used as enumeration. {@link BannerSize}
     * @param callback      Callback to set up for reporting the ad lifecycle.
     * @return An instance of {@link BannerAd} banner ad to be used.
     * @throws IllegalArgumentException If supplied adUnitId is empty or missing, or wrong BannerSize.
     */
    @NonNull
    @UiThread
    public static BannerAd load(@NonNull final Activity activity, @NonNull final String adUnitId,
                                @NonNull final ViewGroup containerView, @NonNull final BannerSize bannerSize,
                                @Nullable final BannerAdCallback callback) {

        // Both null and "" are rejected here.
        if (TextUtils.isEmpty(adUnitId)) {
            throw new IllegalArgumentException("adUnitId is missing");
        }

        // Only these three sizes are accepted. Any other BannerSize, or null, throws.
        if (!((bannerSize == BannerSize.BANNER_SIZE_320x50) ||
                bannerSize == BannerSize.BANNER_SIZE_728x90 || bannerSize == BannerSize.BANNER_SIZE_300x250)) {
            throw new IllegalArgumentException("Wrong bannerSize for BannerAd: " + bannerSize +
                    "; Should be BANNER_SIZE_320x50, BANNER_SIZE_728x90 or BANNER_SIZE_300x250");
        }

        if (adCache == null) {
            initCache();
        }
        // The lookup uses the ad unit id together with the activity, container and size. A hit
        // reuses the existing ad instead of building a new one.
        BannerAd bannerAd = adCache.get(adUnitId, new BannerAdParams(activity, containerView, bannerSize));
        if (bannerAd == null) {
            final AdUnitStorage adUnitStorage = AdUnitStorage.getInstance(adUnitId, AdType.BANNER);
            final BannerAdImpl bannerAdImpl = new BannerAdImpl(activity, containerView, adUnitId, bannerSize,
                    new BannerAdFactory(), adUnitStorage);
            // The wrapper holds a reference to the cache. The wrapper, not the bare impl, is what
            // gets cached and returned.
            final BannerAdWrapper wrappedBannerAd = new BannerAdWrapper(bannerAdImpl, adCache);
            adCache.add(wrappedBannerAd);
            bannerAd = wrappedBannerAd;
        }

        // This also runs on cache hits, so a later call replaces the callback. The four-argument
        // overload passes null here.
        bannerAd.setCallback(callback);
        // Every load call reloads, whether the ad was just built or reused from the cache.
        bannerAd.reloadAd();

        return bannerAd;
    }
}
