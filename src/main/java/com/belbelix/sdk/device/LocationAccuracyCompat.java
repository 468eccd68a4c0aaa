/*
 * Maps the device location setting to one of three strings, HIGH, SENSORS_ONLY or BATTERY_SAVING,
 * or to null when none applies. From API 19 the integer location mode is read; earlier releases
 * infer the level from the list of allowed providers. The static block chooses the strategy only
 * while DexBridge reports the com.belbelix SDK enabled, and getAccuracy delegates to whatever
 * accuracyImpl holds.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class LocationAccuracyCompat {

    /**
     * These three public values are the only non-null results getAccuracy can return.
     */
    @VisibleForTesting
    public static final String HIGH = "high";
    @VisibleForTesting
    public static final String SENSORS_ONLY = "sensorsOnly";
    @VisibleForTesting
    public static final String BATTERY_SAVING = "batterySaving";

    private interface LocationAccuracy {

        @Nullable
        String getAccuracy(@NonNull Context context);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static final class ApiLevel19LocationAccuracy implements LocationAccuracy {

        @Nullable
        @Override
        public String getAccuracy(@NonNull Context context) {
            String locationAccuracy = null;
            try {
                // getInt without a default throws when the setting is absent. That exception is
                // swallowed, so the result stays null.
                final int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                // Any other mode, such as LOCATION_MODE_OFF, matches no branch and gives null.
                if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                    locationAccuracy = HIGH;
                } else if (mode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    locationAccuracy = SENSORS_ONLY;
                } else if (mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                    locationAccuracy = BATTERY_SAVING;
                }
            } catch (Settings.SettingNotFoundException ignored) {
            }
            return locationAccuracy;
        }
    }

    private static final class LegacyLocationAccuracy implements LocationAccuracy {

        @Nullable
        @Override
        public String getAccuracy(@NonNull Context context) {
            String locationAccuracy = null;
            final String allowedProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // A null or empty provider string, meaning no provider is allowed, leaves the result
            // null.
            if (!TextUtils.isEmpty(allowedProviders)) {
                // The check matches substrings in the comma-separated list: "gps,network" gives
                // HIGH, "gps" gives SENSORS_ONLY, "network" gives BATTERY_SAVING, and "passive"
                // alone gives null. The both-provider test must come first, or the gps-only branch
                // would catch the combined case.
                if (allowedProviders.contains(LocationManager.GPS_PROVIDER)
                        && allowedProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationAccuracy = HIGH;
                } else if (allowedProviders.contains(LocationManager.GPS_PROVIDER)) {
                    locationAccuracy = SENSORS_ONLY;
                } else if (allowedProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                    locationAccuracy = BATTERY_SAVING;
                }
            }
            return locationAccuracy;
        }
    }

    @NonNull
    private static LocationAccuracy accuracyImpl;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/LocationAccuracyCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/LocationAccuracyCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/LocationAccuracyCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // API 19 (KITKAT) introduced Settings.Secure.LOCATION_MODE; older releases use
        // LOCATION_PROVIDERS_ALLOWED instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            accuracyImpl = new ApiLevel19LocationAccuracy();
        } else {
            accuracyImpl = new LegacyLocationAccuracy();
        }
    }

    private LocationAccuracyCompat() {
        // should not be instantiated
    }

    /**
     * Returns current location accuracy state.
     *
     * @param context {@code Context}, not {@code null}
     * @return {@code String} location accuracy state ("high", "sensorsOnly", "batterySaving") or {@code null}.
     */
    @Nullable
    public static String getAccuracy(@NonNull Context context) {
        // The setting is read fresh on every call, and the result is null when the mode is off,
        // unknown or unreadable.
        return accuracyImpl.getAccuracy(context);
    }
}
