/*
 * Reports whether airplane mode is on, choosing at class load the settings table that holds the
 * flag for the running Android version. The static block stores a strategy in stateImpl only while
 * DexBridge reports the com.belbelix SDK enabled. isEnabled then delegates to it, so it relies on
 * stateImpl having been set there or by a direct call to initImplementation.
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

public final class AirplaneStateCompat {

    private interface AirplaneState {

        boolean isEnabled(@NonNull Context context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static final class GlobalAirplaneState implements AirplaneState {
        @Override
        public boolean isEnabled(@NonNull Context context) {
            // A missing value falls back to the default 0 and counts as off; any non-zero value,
            // such as 1, counts as on.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, /* default */ 0) != 0;
        }
    }

    private static final class SystemAirplaneState implements AirplaneState {
        @Override
        public boolean isEnabled(@NonNull Context context) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, /* default */ 0) != 0;
        }
    }

    @NonNull
    private static AirplaneState stateImpl;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/AirplaneStateCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/AirplaneStateCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/AirplaneStateCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // API 17 (JELLY_BEAN_MR1) and later read Settings.Global; older releases fall back to
        // Settings.System.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            stateImpl = new GlobalAirplaneState();
        } else {
            stateImpl = new SystemAirplaneState();
        }
    }

    private AirplaneStateCompat() {
        // should not be instantiated
    }

    /**
     * Returns current airplane state.
     *
     * @param context {@code Context}, not {@code null}
     * @return boolean airplane state, either {@code true} or {@code false}.
     */
    public static boolean isEnabled(@NonNull Context context) {
        // The setting is read again on every call, so the result tracks changes made after class
        // load.
        return stateImpl.isEnabled(context);
    }
}
