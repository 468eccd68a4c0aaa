/*
 * Reschedules the Insights alarm through AlarmScheduler.scheduleAlarm whenever a handled broadcast
 * arrives while the SDK is enabled. The handled actions are the SDK's own collect action plus boot
 * completed, power connected, and date, time or time-zone change. buildCollectIntent makes an
 * explicit intent that targets this receiver with the collect action, so the receiver handles it.
 * The static helpers wrap Intent calls with a log line and a null guard.
 */
package com.belbelix.sdk.insights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Implementation for BroadcastReceiver.
 * It schedules the alarm when one of the handled actions is received.
 */
public class ScheduleAlarmReceiver extends BroadcastReceiver {

    public ScheduleAlarmReceiver() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;-><init>()V");
        // Times the constructor from startMeasureIfSDKEnabled to stopMeasure.
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;-><init>()V");
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;-><init>()V");
    }

    /**
     * @return Creates {@link Intent} in order to send the collect action to {@link ScheduleAlarmReceiver}.
     */
    @NonNull
    static Intent buildCollectIntent(@NonNull Context context) {
        // The intent names this class as its component, so it reaches only this receiver, and it
        // carries the collect action that isHandledAction accepts.
        return setIntentAction(new Intent(context, ScheduleAlarmReceiver.class), "com.belbelix.sdk.COLLECT");
    }

    private static boolean isHandledAction(@Nullable String action) {
        // The constant is on the left of each equals, so a null action compares false against
        // every entry and the method returns false.
        return "com.belbelix.sdk.COLLECT".equals(action) ||
                Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_POWER_CONNECTED.equals(action) ||
                Intent.ACTION_DATE_CHANGED.equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ||
                Intent.ACTION_TIMEZONE_CHANGED.equals(action);
    }

    /**
     * Logs the call and reads the action; for a null intent it returns what
     * DexBridge.generateEmptyObject supplies for String instead of throwing.
     */
    public static String getIntentAction(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

    /**
     * Logs the call and sets the action, returning the same intent for chaining; a null intent
     * yields DexBridge's placeholder Intent.
     */
    public static Intent setIntentAction(Intent intent, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setAction(action);
    }

    /**
     * Logs the call and returns the URI form of the intent; a null intent yields DexBridge's
     * placeholder String.
     */
    public static String intentToUri(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->toUri(I)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.toUri(flags);
    }

    @Override
    public void onReceive(@NonNull Context context, @Nullable Intent intent) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // Broadcasts are ignored while the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // While disabled, no timing is recorded and no alarm is scheduled.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    public void handleReceive(Context context, Intent intent) {
        // The URI with flags 0 is used only to log which broadcast arrived.
        com.belbelix.sdk.logger.Logger.internal("Insights | receive " + (intent == null ? "null" : intentToUri(intent, 0)));
        // Any handled action schedules the alarm again, so repeated broadcasts such as several
        // time changes each call scheduleAlarm.
        if (intent != null && isHandledAction(getIntentAction(intent))) {
            AlarmScheduler.scheduleAlarm(context);
        }
    }
}
