/*
 * Tells whether the Android developer options are switched on, reading the flag from whichever
 * settings table the running version uses. A strategy is chosen once by initImplementation, which
 * the static block calls only while DexBridge reports the com.belbelix SDK enabled.
 * isDeveloperOptionsEnabled then delegates to it.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class DeveloperOptionsCompat {

    private interface DeveloperOptions {

        boolean isEnabled(@NonNull Context context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static final class GlobalDeveloperOptions implements DeveloperOptions {
        @Override
        public boolean isEnabled(@NonNull Context context) {
            // A missing setting reads as the default 0 and so counts as disabled; any non-zero
            // value counts as enabled.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, /* default */ 0) != 0;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private static final class SecureDeveloperOptions implements DeveloperOptions {
        @Override
        public boolean isEnabled(@NonNull Context context) {
            // Follows the same default-0 rule as the global read, but reads the secure table.
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, /* default */ 0) != 0;
        }
    }

    private static final class DisabledDeveloperOptions implements DeveloperOptions {
        @Override
        public boolean isEnabled(@NonNull Context context) {
            // Below API 16 no setting is read, so the result is always false.
            return false;
        }
    }

    @NonNull
    private static DeveloperOptions optionsImpl;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/DeveloperOptionsCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/DeveloperOptionsCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/DeveloperOptionsCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // There are three ranges. API 17 and up read Settings.Global, API 16 (JELLY_BEAN) exactly
        // reads Settings.Secure, and anything lower gets the fixed-false strategy. For example,
        // API 15 reaches the last branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            optionsImpl = new GlobalDeveloperOptions();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            optionsImpl = new SecureDeveloperOptions();
        } else {
            optionsImpl = new DisabledDeveloperOptions();
        }
    }

    private DeveloperOptionsCompat() {
        // should not be instantiated
    }

    /**
     * Returns current developer settings state for Android.
     *
     * @param context {@code Context}, not {@code null}
     * @return boolean state, either {@code true} or {@code false}.
     */
    public static boolean isDeveloperOptionsEnabled(@NonNull Context context) {
        // The setting is read again on every call, so a later change to developer options shows
        // up.
        return optionsImpl.isEnabled(context);
    }
}
