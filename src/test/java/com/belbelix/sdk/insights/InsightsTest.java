/*
 * Checks, under Robolectric, how broadcasts, a started service and a scheduled job lead to an
 * insights report. Broadcasts are sent to the app's own package, and each test then runs the host
 * so the receiver and services can act. The tests then inspect either the platform JobScheduler's
 * pending jobs or the size of the list from InsightsService.getReports(). Report counts are
 * compared against a baseline read first, so reports already held in that static list do not
 * affect the result.
 */
package com.belbelix.sdk.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsightsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The platform job scheduler of the test application; every job assertion reads its pending
	 * jobs directly.
	 */
	private final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

	@Test
	public void eachHandledActionSchedulesTheCollectionAndOthersDoNot() {
		Host host = Host.lua("");
		// An action outside the handled set must leave no job pending; setPackage limits the
		// broadcast to this app's own receivers.
		app.sendBroadcast(new Intent("com.belbelix.sdk.UNKNOWN").setPackage(app.getPackageName()));
		host.run(100);
		assertTrue(jobs.getAllPendingJobs().isEmpty());
		for (String action : new String[] {"com.belbelix.sdk.COLLECT", Intent.ACTION_BOOT_COMPLETED,
				Intent.ACTION_POWER_CONNECTED, Intent.ACTION_DATE_CHANGED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
			// Clearing jobs before each action makes get(0) the job this action scheduled, not one
			// left over from the previous pass of the loop.
			jobs.cancelAll();
			app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
			host.run(100);
			assertEquals(action, ScheduleAlarmJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
			// Whichever action scheduled it, the job must wait a full INTERVAL_MS before it may
			// run.
			assertEquals(AlarmScheduler.INTERVAL_MS, jobs.getAllPendingJobs().get(0).getMinLatencyMillis());
		}
	}

	@Test
	public void theServiceRunsInsightsOnItsActionAndStops() {
		Host host = Host.lua("");
		int reports = InsightsService.getReports().size();
		// Only the execute action should do work: one service runs, then stops by itself after
		// adding exactly one report.
		app.startService(new Intent(app, ScheduleAlarmService.class).setAction("com.belbelix.sdk.insights.ACTION_EXECUTE"));
		host.run(50);
		assertEquals(1, host.services().size());
		host.runUntil(() -> host.services().isEmpty());
		assertEquals(reports + 1, InsightsService.getReports().size());
		// Any other action must stop at once without a report, so the count stays at baseline plus
		// one.
		app.startService(new Intent(app, ScheduleAlarmService.class).setAction("other"));
		host.run(100);
		assertTrue(host.services().isEmpty());
		assertEquals(reports + 1, InsightsService.getReports().size());
	}

	@Test
	public void theScheduledJobRunsInsightsAfterItsIntervalAndFinishes() {
		Host host = Host.lua("");
		ScheduleAlarmJobService idle = Robolectric.buildService(ScheduleAlarmJobService.class).create().get();
		// Before anything is scheduled, the job service reports no ongoing work, and a completion
		// callback with no job in hand must not mark a job finished.
		assertFalse(idle.onStartJob(null));
		idle.onCompleted(0);
		assertFalse("a completion with no started job finishes nothing", shadowOf(idle).getIsJobFinished());
		int reports = InsightsService.getReports().size();
		app.sendBroadcast(new Intent("com.belbelix.sdk.COLLECT").setPackage(app.getPackageName()));
		// Running to 1000 short of the interval yields no report; the next 2000 pass the interval
		// by 1000, so the job has run, left nothing pending and added a report with an
		// airplaneMode field.
		host.run(AlarmScheduler.INTERVAL_MS - 1000);
		assertEquals(reports, InsightsService.getReports().size());
		host.run(2000);
		assertTrue(jobs.getAllPendingJobs().isEmpty());
		assertTrue(InsightsService.getReports().get(reports).has("airplaneMode"));
	}
}
