/*
 * Runs the Insights collection as a scheduled JobScheduler job while the SDK is enabled.
 * handleStartJob stores the job's JobParameters in a cache keyed by job id and hands that id to
 * Insights.instance().execute with this service as the completion listener. onCompleted later
 * takes the parameters back out and calls jobFinished, which ends the job. Entry points are
 * wrapped in StartTimeStats timing, and getJobBuilder supplies the JobInfo.Builder that targets
 * this service.
 */
package com.belbelix.sdk.insights;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.SparseArray;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Implementation for JobService
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.O)
public class ScheduleAlarmJobService extends JobService implements Insights.CompletionListener {

    /**
     * Lock shared by handleStartJob and onCompleted, so a put and the matching get-and-remove on
     * the cache never interleave.
     */
    @NonNull
    private Object monitor = new Object();
    /**
     * One entry per job still running, keyed by job id; a second start with the same id replaces
     * the earlier parameters.
     */
    @NonNull
    private SparseArray<JobParameters> jobParametersCache = new SparseArray<>();

    public ScheduleAlarmJobService() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;-><init>()V");
        // Measures the constructor: the timing runs from startMeasureIfSDKEnabled to stopMeasure.
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;-><init>()V");
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;-><init>()V");
    }

    /**
     * Creates Builder object in order to build JobInfo for scheduling alarm.
     *
     * @param context Context of the application
     * @return {@link JobInfo.Builder}
     */
    @NonNull
    static JobInfo.Builder getJobBuilder(@NonNull Context context) {
        final ComponentName component = new ComponentName(context, ScheduleAlarmJobService.class);

        // The job id is fixed at 0, so every JobInfo built here has the same id, and scheduling
        // one replaces any pending job with that id; callers add timing or constraints before
        // build().
        return new JobInfo.Builder(0, component);
    }

    @Override
    public void onCompleted(int jobId) {
        JobParameters params;
        // Get and remove happen under one lock, so of two completions for the same id only the
        // first gets the parameters.
        synchronized (monitor) {
            params = jobParametersCache.get(jobId);
            jobParametersCache.remove(jobId);
        }

        // A completion with no entry finishes nothing: its job has already been finished.
        if (params != null) {
            // false asks the system not to reschedule the finished job.
            jobFinished(params, false);
        }
    }

    @Override
    public boolean onStartJob(@Nullable JobParameters params) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        // The job is not run while the SDK is disabled
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // Returning false tells the system no work is pending, so the job ends at once and is
            // not measured.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        // Only handleStartJob is timed; the enabled check and logging above fall outside the
        // measure.
        boolean result = handleStartJob(params);
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStartJob(Landroid/app/job/JobParameters;)Z");
        return result;
    }

    @Override
    public boolean onStopJob(@Nullable JobParameters jobParameters) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            // false means a stopped job is not rescheduled.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        boolean result = handleStopJob(jobParameters);
        instance.stopMeasure("Lcom/belbelix/sdk/insights/ScheduleAlarmJobService;->onStopJob(Landroid/app/job/JobParameters;)Z");
        return result;
    }

    /**
     * Returns true so the system keeps the job running until onCompleted calls jobFinished; a null
     * params returns false and ends the job with no work.
     */
    public boolean handleStartJob(JobParameters params) {
        if (params == null) {
            com.belbelix.sdk.logger.Logger.warn("Failed to start ScheduleAlarmJobService. JobParameters is missing.");
            return false;
        }

        com.belbelix.sdk.logger.Logger.internal("Insights | start ");

        synchronized (monitor) {
            // The entry is stored before execute is called, so a completion reported during
            // execute still finds its parameters.
            jobParametersCache.put(params.getJobId(), params);
        }
        Insights.instance().execute(this, params.getJobId(), this);
        return true;
    }

    /**
     * Always false, so a job stopped by the system is not retried; its cache entry stays until
     * onCompleted removes it.
     */
    public boolean handleStopJob(JobParameters jobParameters) {
        // do nothing
        return false;
    }
}
