/*
 * Schedules and shows local notifications from messages stored in the app's private preferences
 * file (package name plus ".PREFERENCES"), where each message is kept as a "msg_N" text with a
 * matching "time_N" delay in seconds. When the device finishes booting, it reads those pairs back
 * and sets one wake-up alarm per index that broadcasts to this same receiver. When such an alarm
 * fires, it posts an expandable notification from the carried text and then deletes that index's
 * two keys, so a later boot does not schedule it again. Any exception in either path is logged and
 * swallowed.
 */
package plugin.bubadu.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ansca.corona.CoronaActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver  {

  private static final String TAG = "ALARM_RECEIVER";
  /**
   * Read once when the class loads, so later changes to LuaLoader.debug_mode do not change logging
   * here.
   */
  private static boolean mDebugLog = LuaLoader.debug_mode;

  private static void debugLog(String message) {
    if (mDebugLog)
      Log.d(TAG, message);
  }

  /**
   * Writes with commit(), which saves synchronously, and ignores its boolean result; a null
   * context does nothing.
   */
  private static void saveStringToSharedPreferences(Context mContext, String key, String value) {

    if (mContext != null)
      try {
        final String packageName = mContext.getPackageName();
        debugLog("saveStringToSharedPreferences " + packageName);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(packageName + ".PREFERENCES", Context.MODE_PRIVATE);

        if (mSharedPreferences != null) {
          mSharedPreferences.edit().putString(key, value).commit();
        }
      }
      catch(Exception ex) {
        debugLog("Exception saveStringToSharedPreferences");
        ex.printStackTrace();
      }

  }

  /**
   * Returns null when the context is null, the key is absent, or reading throws.
   */
  private static String readStringFromSharedPreferences(Context mContext, String key){
    String retVal = null;

    if (mContext != null)
      try {
        final String packageName = mContext.getPackageName();

        debugLog("readStringFromSharedPreferences " + packageName);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(packageName + ".PREFERENCES", Context.MODE_PRIVATE);

        if (mSharedPreferences  != null) {
          retVal = mSharedPreferences.getString(key, null);}
      }
      catch(Exception ex) {
        debugLog("Exception readStringFromSharedPreferences");
        ex.printStackTrace();
      }
    return(retVal);
  }

  /**
   * Removing a key that is not present leaves the file unchanged.
   */
  private static void removeFromSharedPreferences(Context mContext, String key){
    if (mContext != null)
      try {
        final String packageName = mContext.getPackageName();
        debugLog("removeFromSharedPreferences " + packageName);

        SharedPreferences  mSharedPreferences = mContext.getSharedPreferences(packageName + ".PREFERENCES", Context.MODE_PRIVATE);

        if (mSharedPreferences != null) {
          mSharedPreferences.edit().remove(key).commit();
        }
      }
      catch(Exception ex) {
        debugLog("Exception removeFromSharedPreferences");
        ex.printStackTrace();
      }
  }

  /**
   * Deletes every key in the file, which drops all pending msg_/time_ pairs at once.
   */
  private static void clearSharedPreferences(Context mContext) {
    if (mContext != null)
      try{
        final String packageName = mContext.getPackageName();
        debugLog("clearSharedPreferences " + packageName);

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(packageName + ".PREFERENCES", Context.MODE_PRIVATE);

        if (mSharedPreferences != null) {
          mSharedPreferences.edit().clear().commit();
        }
      }
      catch(Exception ex) {
        debugLog("Exception clearSharedPreferences");
        ex.printStackTrace();
      }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      final String packageName = context.getPackageName();
      String title;
      // getIdentifier returns 0 when no "notification_title" string resource exists, so "Hi" is
      // used instead; both branches use this title.
      int res_id = context.getResources().getIdentifier("notification_title", "string", packageName);
      if (res_id != 0) {
        title = context.getResources().getString(res_id);
      } else {
        title = "Hi";
      }

      debugLog("onReceive " + title);

      if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            /* Setting the alarm here */
        debugLog("StartUpBootReceiver BOOT_COMPLETED " + intent.getAction());
        // Re-arms alarms here because the boot pass rebuilds them from the saved pairs rather than
        // from any earlier schedule.
        SharedPreferences mSharedPreferences = context.getSharedPreferences(packageName + ".PREFERENCES", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = mSharedPreferences.getAll();

        HashMap<Integer, String> h_times = new HashMap<Integer, String>();
        HashMap<Integer, String> h_msg = new HashMap<Integer, String>();
        HashMap<Integer, String> h_index = new HashMap<Integer, String>();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
          debugLog("map values" + entry.getKey() + ": " + entry.getValue().toString());
          // Every key in this file must look like "prefix_integer": a key without "_" or with a
          // non-numeric suffix throws, and the outer catch then ends the whole boot pass. Only
          // "msg" keys are collected; each "time" value is read through its matching msg key.
          String parts[] = entry.getKey().split("_");
          int index = Integer.parseInt(parts[1]);
          if (parts[0].equals("msg")) {
            h_msg.put(index, entry.getValue().toString());
            // Each msg_N needs a time_N, because a missing time gives null here and parseInt(null)
            // throws further down.
            h_times.put(index, readStringFromSharedPreferences(context, "time_" + parts[1]));
            h_index.put(index, parts[1]);
          }
        }
        // Only indices 0 to 13 are re-armed; saved pairs with higher indices stay in the file but
        // get no alarm.
        for (int i = 0; i <= 13; i++) {
          if ((h_msg.get(i) != null)) {

            String msg_str = h_msg.get(i);
            // The stored time is an offset counted from now, so it restarts at boot: time_3 =
            // "3600" fires one hour after the device starts.
            int wake_up_time = Integer.parseInt(h_times.get(i));
            int msg_index = Integer.parseInt(h_index.get(i));

            debugLog("i is null  = " + Integer.toString(i));
            debugLog("msg_str  = " + msg_str);
            debugLog("wake_up_time  = " + h_times.get(i));
            debugLog("msg_index  = " + h_index.get(i));

            // Put it in Alarm manager

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent notificationIntent = new Intent(context, AlarmReceiver.class);
            notificationIntent.putExtra("text", msg_str);
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("msg_index", Integer.toString(msg_index));
            // The request code is 0 for every index, so a distinct data URI and action keep the
            // PendingIntents for different indices separate instead of one replacing another.
            notificationIntent.setData(Uri.parse("custom://" + Integer.toString(msg_index)));
            notificationIntent.setAction(Integer.toString(msg_index));
            // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same index and replaces
            // its extras with these.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, wake_up_time);
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
          } else {
            debugLog("i is null  = " + Integer.toString(i));
          }
        }
      } else {
        String text = intent.getStringExtra("text");

        debugLog("onReceive.text  = " + text);
        debugLog("onReceive.title  = " + title);
        String msg_index_str = intent.getStringExtra("msg_index");
        debugLog("onReceive.msg_index_str  = " + msg_index_str);
        // The notification ID is always 1001, so each new notification replaces the one still
        // shown rather than stacking.
        int msg_index = 1000 + 1;

        // Now build the notification
        String[] names = text.split("###");

        // Tapping reopens the app's activity, and the flags bring an existing instance to the
        // front instead of starting another.
        Intent notificationIntent = new Intent(context, CoronaActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // Resolves to 0 when the drawable is not found in the package.
        int icon_id = context.getResources().getIdentifier("corona_statusbar_icon_default", "drawable", packageName);

        // The collapsed view shows only the first "###" segment; text "A###B" shows "A" and
        // expands to the lines "A" and "B". A null text extra throws at the split and no
        // notification is posted.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setSmallIcon(icon_id)
                        .setContentTitle(title)
                        .setContentIntent(pendingIntent)
                        .setContentText(names[0])
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE
                                | Notification.DEFAULT_SOUND);

        NotificationCompat.InboxStyle expandedNotificationStyle = new NotificationCompat.InboxStyle();
        expandedNotificationStyle.setBigContentTitle(title);
        for (String a : names)
          expandedNotificationStyle.addLine(a);

        mBuilder.setStyle(expandedNotificationStyle);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // After posting, both keys for this index are removed so a later boot pass does not re-arm
        // an alarm that has already fired.
        mNotificationManager.notify(msg_index, mBuilder.build());
          /* clean shared preferences */
        removeFromSharedPreferences(context, "msg_" + msg_index_str);
        removeFromSharedPreferences(context, "time_" + msg_index_str);
      }
    }
    catch(Exception ex){
      // A failure anywhere above, including a malformed key during the boot pass, stops the rest
      // of this call.
      debugLog("Exception onReceive");
      ex.printStackTrace();
    }

  }
}
