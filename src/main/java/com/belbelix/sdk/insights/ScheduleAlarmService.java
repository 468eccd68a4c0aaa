/*
 * Runs Insights as a started service, an older path marked deprecated. A start whose intent
 * carries the execute action passes its startId to Insights.instance().execute with this service
 * as the listener. onCompleted gets that same id back and stops the service with it. Any other
 * start, or a start while the SDK is disabled, stops the service at once. Binding is not offered,
 * and each entry point is timed with StartTimeStats.
 */
package com.belbelix.sdk.insights;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Service that executes {@link Insights} when started with the execute action.
 */
@Deprecated
public class ScheduleAlarmService extends Service implements Insights.CompletionListener {

    public ScheduleAlarmService() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmService;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        // Times the constructor from startMeasureIfSDKEnabled to stopMeasure.
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/insights/ScheduleAlarmService;-><init>()V");
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmService;-><init>()V");
    }

    /**
     * @return Creates {@link Intent} in order to execute {@link ScheduleAlarmService}..
     */
    @NonNull
    static Intent buildExecuteIntent(@NonNull Context context) {
        // Explicit component plus the execute action, which handleStartCommand checks for before
        // running Insights.
        return setIntentAction(new Intent(context, ScheduleAlarmService.class),
                "com.belbelix.sdk.insights.ACTION_EXECUTE");
    }

    /**
     * Logs the call; a null intent yields DexBridge's placeholder String rather than an exception.
     */
    public static String getIntentAction(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

    /**
     * Logs the call and sets the action; a null intent yields DexBridge's placeholder Intent.
     */
    public static Intent setIntentAction(Intent intent, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setAction(action);
    }

    /**
     * Logs the call; used only to build log text, and a null intent yields DexBridge's placeholder
     * String.
     */
    public static String intentToUri(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->toUri(I)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.toUri(flags);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
        // The service stops itself while the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // stopSelf() without an id stops the service whatever starts are pending.
            stopSelf();
            // The disabled path returns DexBridge's placeholder binder instead of calling
            // handleBind.
            return (IBinder) DexBridge.generateEmptyObject("Landroid/os/IBinder;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
        IBinder binder = handleBind(intent);
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onStartCommand(Landroid/content/Intent;II)I");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // The base onStartCommand still runs before the service stops itself with no start id.
            super.onStartCommand(intent, flags, startId);
            stopSelf();
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onStartCommand(Landroid/content/Intent;II)I");
        int result = handleStartCommand(intent, flags, startId);
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmService;->onStartCommand(Landroid/content/Intent;II)I");
        return result;
    }

    @Nullable
    public IBinder handleBind(Intent intent) {
        // Always null, so clients cannot bind to this service.
        return null;
    }

    public int handleStartCommand(Intent intent, int flags, int startId) {
        com.belbelix.sdk.logger.Logger.internal("Insights | start " + (intent == null ? "null" : intentToUri(intent, 0)));
        // A null intent, such as a restart without an intent, fails this test and stops the
        // service.
        if (intent != null && "com.belbelix.sdk.insights.ACTION_EXECUTE".equals(getIntentAction(intent))) {
            // The startId serves as the job id, so onCompleted can pass it straight to stopSelf.
            Insights.instance().execute(this, startId, this);
        } else {
            // stopSelf(startId) stops only if startId is the latest start; with starts 1 and 2
            // pending, stopSelf(1) is ignored and the service runs on.
            stopSelf(startId);
        }
        // START_NOT_STICKY: if the process is killed, the service is not restarted unless new
        // starts are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompleted(int jobId) {
        // Stops only when jobId is the latest startId; an earlier run's completion leaves the
        // service running for the newer start.
        stopSelf(jobId);
    }
}
