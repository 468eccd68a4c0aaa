/*
 * Holds a minimum visible percentage that is clamped to the range 0 to 100, along with one shared
 * static instance. When the SDK is enabled, the static initializer calls initDefaultOptions, which
 * creates the shared instance with 50. getVastVisibilityOptions returns whatever the field
 * currently holds, and set replaces the field through reflection.
 */
package com.belbelix.sdk.vast.widget.tracking;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;

@Keep
public class VastVisibilityOptions {

    private static final int DEFAULT_PERCENTAGE_VIEWED = 50;

    private static final int MIN_PERCENTAGE_VIEWED = 0;

    private static final int MAX_PERCENTAGE_VIEWED = 100;

    @NonNull
    private static VastVisibilityOptions vastVisibilityOptions;

    public final int minVisiblePercent;

    // the default options are only set when the SDK is enabled
    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/tracking/VastVisibilityOptions;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix",
                    "Lcom/belbelix/sdk/vast/widget/tracking/VastVisibilityOptions;-><clinit>()V");
            initDefaultOptions();
            instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/tracking/VastVisibilityOptions;-><clinit>()V");
        }
    }

    /**
     * Clamps the value into 0 to 100: 150 becomes 100, -5 becomes 0, and 30 stays 30.
     */
    public VastVisibilityOptions(int minVisiblePercent) {
        if (minVisiblePercent >= MAX_PERCENTAGE_VIEWED) {
            this.minVisiblePercent = MAX_PERCENTAGE_VIEWED;
        } else {
            this.minVisiblePercent = minVisiblePercent <= MIN_PERCENTAGE_VIEWED ?
                    MIN_PERCENTAGE_VIEWED : minVisiblePercent;
        }
    }

    @NonNull
    public static VastVisibilityOptions getVastVisibilityOptions() {
        return vastVisibilityOptions;
    }

    static void initDefaultOptions() {
        vastVisibilityOptions = new VastVisibilityOptions(DEFAULT_PERCENTAGE_VIEWED);
    }

    /**
     * Finds the private static field by its name, so renaming the field makes this throw
     * NoSuchFieldException; the null target is used because the field is static.
     */
    public static void set(@NonNull VastVisibilityOptions options) throws IllegalAccessException,
            NoSuchFieldException {
        Field vastVisibilityOptionsField = VastVisibilityOptions.class
                .getDeclaredField("vastVisibilityOptions");
        vastVisibilityOptionsField.setAccessible(true);
        vastVisibilityOptionsField.set(null, options);
    }

}
