package com.belbelix.sdk.mediation;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Thrown when a configuration is invalid.
 */
public class InvalidConfigurationException extends Exception {

    private static final String DISABLED_MESSAGE = "SafeDK: SDK com.belbelix has been disabled";

    private static final String MESSAGE_SIGNATURE =
            "Lcom/belbelix/sdk/mediation/InvalidConfigurationException;-><init>(Ljava/lang/String;)V";

    private static final String MESSAGE_CAUSE_SIGNATURE =
            "Lcom/belbelix/sdk/mediation/InvalidConfigurationException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V";

    private static final String CAUSE_SIGNATURE =
            "Lcom/belbelix/sdk/mediation/InvalidConfigurationException;-><init>(Ljava/lang/Throwable;)V";

    /**
     * Creates a new {@link InvalidConfigurationException} with the given message.
     *
     * @param message the exception message
     */
    public InvalidConfigurationException(final String message) {
        // Nothing may run before super(), so the enabled check is done inside its argument. While
        // disabled, the caller's message is swapped for DISABLED_MESSAGE.
        super(startMeasure(MESSAGE_SIGNATURE) ? message : DISABLED_MESSAGE);
        StartTimeStats.getInstance().stopMeasure(MESSAGE_SIGNATURE);
    }

    /**
     * Creates a new {@link InvalidConfigurationException} with the given message and {@link Throwable}.
     *
     * @param message   the exception message
     * @param throwable the exception cause throwable
     */
    public InvalidConfigurationException(final String message,
                                         final Throwable throwable) {
        // Delegating through this(...) lets the enabled flag be computed first and then decide
        // whether the cause is attached.
        this(startMeasure(MESSAGE_CAUSE_SIGNATURE), message, throwable);
        StartTimeStats.getInstance().stopMeasure(MESSAGE_CAUSE_SIGNATURE);
    }

    /**
     * Creates a new {@link InvalidConfigurationException} from the given {@link Throwable}.
     *
     * @param throwable the exception cause
     */
    public InvalidConfigurationException(final Throwable throwable) {
        // A null throwable gives a null message instead of throwing.
        this(startMeasure(CAUSE_SIGNATURE), throwable == null ? null : throwable.toString(), throwable);
        StartTimeStats.getInstance().stopMeasure(CAUSE_SIGNATURE);
    }

    /**
     * While the SDK is disabled only the SafeDK message is kept and no cause is set.
     */
    private InvalidConfigurationException(final boolean enabled,
                                          final String message,
                                          final Throwable cause) {
        super(enabled ? message : DISABLED_MESSAGE);
        // super(String) leaves the cause unset, so this single initCause call is allowed. While
        // disabled no cause is attached.
        if (enabled) {
            initCause(cause);
        }
    }

    private static boolean startMeasure(final String signature) {
        Logger.d("Belbelix|SafeDK: Execution> " + signature);
        Logger.d("Belbelix|SafeDK: Execution> " + signature);
        return DexBridge.startMeasureIfSDKEnabled("com.belbelix|" + signature);
    }
}
