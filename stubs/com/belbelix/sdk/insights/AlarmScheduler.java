/*
 * Stand-in of the belbelix SDK (not in this repository): schedules the next insights collection
 * through the system, six hours on: from Android O on as ScheduleAlarmJobService's job, before it
 * as an alarm that starts ScheduleAlarmService with its execute action.
 */
package com.belbelix.sdk.insights;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

public final class AlarmScheduler {
	public static final long INTERVAL_MS = 6 * 60 * 60 * 1000L;

	private AlarmScheduler() {
	}

	public static void scheduleAlarm(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			scheduler.schedule(ScheduleAlarmJobService.getJobBuilder(context).setMinimumLatency(INTERVAL_MS).build());
		} else {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent operation = PendingIntent.getService(context, 0,
					ScheduleAlarmService.buildExecuteIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
			alarms.set(AlarmManager.RTC, System.currentTimeMillis() + INTERVAL_MS, operation);
		}
	}
}
