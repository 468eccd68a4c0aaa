/*
 * Reports whether a screen lock is set as a three-state Boolean, where null means the state could
 * not be read. From API 23 the answer comes from KeyguardManager; earlier releases read only the
 * lock-pattern setting. initImplementation stores the strategy, and the static block runs it only
 * while DexBridge reports the com.belbelix SDK enabled.
 */
package com.belbelix.sdk.device;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class LockScreenStateCompat {

    private interface LockScreenState {

        @Nullable
        Boolean isEnabled(@NonNull Context context);
    }

    private static final class PatternLockScreenState implements LockScreenState {
        @Nullable
        @Override
        public Boolean isEnabled(@NonNull Context context) {
            // The result stays null when the setting is absent, because the
            // SettingNotFoundException below is swallowed.
            Boolean isEnabled = null;
            try {
                // Only the value 1 counts as enabled; 0 or any other stored value gives false.
                // Only the pattern flag is read here, so other kinds of lock do not show up.
                isEnabled = Settings.Secure
                        .getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
            } catch (Settings.SettingNotFoundException ignored) {
            }
            return isEnabled;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static final class KeyguardLockScreenState implements LockScreenState {

        @Nullable
        @Override
        public Boolean isEnabled(@NonNull Context context) {
            final KeyguardManager km =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // isDeviceSecure is true when a PIN, pattern or password is set or the SIM is locked.
            // When it returns, this branch gives true or false, never null.
            return km.isDeviceSecure();
        }
    }

    @NonNull
    private static LockScreenState stateImpl;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/LockScreenStateCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/LockScreenStateCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/LockScreenStateCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // API 23 (M) added isDeviceSecure; below that level the pattern setting is the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stateImpl = new KeyguardLockScreenState();
        } else {
            stateImpl = new PatternLockScreenState();
        }
    }

    private LockScreenStateCompat() {
        // should not be instantiated
    }

    /**
     * Returns current lock screen state.
     *
     * @param context {@code Context}, not {@code null}
     * @return {@code Boolean} lock screen state, either {@code true}, {@code false} or {@code null}.
     */
    @Nullable
    public static Boolean isEnabled(@NonNull Context context) {
        return stateImpl.isEnabled(context);
    }
}
