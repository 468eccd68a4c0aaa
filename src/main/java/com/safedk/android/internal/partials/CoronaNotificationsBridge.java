/*
 * Gates NotificationManager posting and cancelling for the key "com.ansca.corona" through
 * NotificationsBridge.isNotificationsEnabled, silently doing nothing when it is off.
 */
package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

public class CoronaNotificationsBridge {
	
	public static void notificationManagerNotify(NotificationManager targetInstance, String tag, int id, Notification notification) {
		Logger.d("CoronaNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/CoronaNotificationsBridge;->notificationManagerNotify(Landroid/app/NotificationManager;Ljava/lang/String;ILandroid/app/Notification;)V");
		// When disabled the notification is dropped without any exception, so the caller cannot
		// tell it was not shown.
		if (NotificationsBridge.isNotificationsEnabled("com.ansca.corona")){
			targetInstance.notify(tag,id,notification);
		}
	}

	public static void notificationManagerCancel(NotificationManager targetInstance,String tag,int id) {
		Logger.d("CoronaNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/CoronaNotificationsBridge;->notificationManagerCancel(Landroid/app/NotificationManager;Ljava/lang/String;I)V");
		// Cancelling is gated too, so while disabled a notification posted earlier stays on
		// screen.
		if (NotificationsBridge.isNotificationsEnabled("com.ansca.corona")){
			targetInstance.cancel(tag,id);
		}
	}


}
