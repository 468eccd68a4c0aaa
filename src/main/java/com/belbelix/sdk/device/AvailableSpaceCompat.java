/*
 * Returns the free bytes of the file system that holds a directory, using the StatFs call suited
 * to the running Android version. The strategy is chosen once by initImplementation, which the
 * static block runs only while DexBridge reports the com.belbelix SDK enabled, and getBytes
 * delegates to it. The context argument is passed along, but neither strategy reads it.
 */
package com.belbelix.sdk.device;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class AvailableSpaceCompat {

    private interface AvailableSpace {

        long getBytes(@NonNull Context context, @NonNull String directory);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static final class StatFsAvailableSpace implements AvailableSpace {
        @Override
        public long getBytes(@NonNull Context context, @NonNull String directory) {
            // A new StatFs is built on each call, so the figure reflects the file system at the
            // moment of the call.
            final StatFs stat = new StatFs(directory);
            return stat.getAvailableBytes();
        }
    }

    private static final class LegacyAvailableSpace implements AvailableSpace {
        @Override
        public long getBytes(@NonNull Context context, @NonNull String directory) {
            final StatFs stat = new StatFs(directory);
            final long availableBlocks = stat.getAvailableBlocks();
            // The int block size is widened to long before the multiply, so 4096-byte blocks times
            // 1,000,000 free blocks gives 4,096,000,000 instead of overflowing int.
            return stat.getBlockSize() * availableBlocks;
        }
    }

    @NonNull
    private static AvailableSpace spaceImpl;

    static {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/device/AvailableSpaceCompat;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.belbelix")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/device/AvailableSpaceCompat;-><clinit>()V");
            initImplementation();
            instance.stopMeasure("Lcom/belbelix/sdk/device/AvailableSpaceCompat;-><clinit>()V");
        }
    }

    static void initImplementation() {
        // API 18 (JELLY_BEAN_MR2) added getAvailableBytes; earlier releases multiply the block
        // count by the block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            spaceImpl = new StatFsAvailableSpace();
        } else {
            spaceImpl = new LegacyAvailableSpace();
        }
    }

    private AvailableSpaceCompat() {
        // should not be instantiated
    }

    /**
     * Returns the number of bytes that are free to be allocated
     * and available to non-root users.
     *
     * @param context   {@code Context}, not {@code null}
     * @param directory {@code String} that points to a directory, not {@code null}
     * @return free space in bytes.
     */
    public static long getBytes(@NonNull Context context, @NonNull String directory) {
        return spaceImpl.getBytes(context, directory);
    }
}
