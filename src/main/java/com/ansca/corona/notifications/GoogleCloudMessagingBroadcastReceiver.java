/*
 * Receives broadcasts and hands each intent to a new GoogleCloudMessagingServices for processing,
 * wrapping both construction and delivery in SafeDK logging and start-time measurement. Delivery
 * runs onReceive, then handleReceive, then process, and happens only while DexBridge reports the
 * com.ansca.corona SDK enabled.
 */
package com.ansca.corona.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GoogleCloudMessagingBroadcastReceiver extends BroadcastReceiver {
	private GoogleCloudMessagingBroadcastReceiver(StartTimeStats startTimeStats) {
		super();
		Logger.d("Corona|SafeDK: Execution> Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;-><init>()V");
		DexBridge.startMeasureIfSDKEnabled("com.ansca.corona|Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;-><init>()V");
	}

	public GoogleCloudMessagingBroadcastReceiver() {
		// The helper runs as the argument of this(...) because nothing may come before a
		// constructor call. The measure started in the private constructor is stopped on the next
		// line.
		this(logAndGetStartTimeStats());
		StartTimeStats.getInstance().stopMeasure("Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;-><init>()V");
	}

	// Logs the construction before the measuring constructor runs.
	private static StartTimeStats logAndGetStartTimeStats() {
		Logger.d("Corona|SafeDK: Execution> Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;-><init>()V");
		return StartTimeStats.getInstance();
	}

	public void handleReceive(Context context, Intent intent) {
		GoogleCloudMessagingServices gcm = new GoogleCloudMessagingServices(context);
		gcm.process(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("Corona|SafeDK: Execution> Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		// When the SDK is reported disabled, the intent is dropped and handleReceive is never
		// called.
		if (!DexBridge.isSDKEnabled("com.ansca.corona")) {
			return;
		}
		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.ansca.corona",
				"Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
		// No try/finally surrounds this call, so an exception from it skips stopMeasure and
		// propagates to the caller.
		handleReceive(context, intent);
		instance.stopMeasure("Lcom/ansca/corona/notifications/GoogleCloudMessagingBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
	}
}
