/*
 * Checks, under Robolectric, two paths into the notifications code. Message and time pairs saved
 * in the app's preferences are turned into notifications after a BOOT_COMPLETED broadcast, and a
 * push broadcast reaches a Lua 'notification' listener. Each test runs a Lua script through Host
 * and moves time on with run. It then reads the notifications the shadow NotificationManager
 * recorded and the keys left in preferences. One test sets the SafeDK property, and enableAll
 * clears it after every test so no other test sees it.
 */
package plugin.bubadu.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.safedk.android.internal.SafeDKSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The same preferences file the tests fill before the broadcast and read afterwards. Its name
	 * is the package name plus ".PREFERENCES", opened in mode 0 (private).
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName() + ".PREFERENCES", 0);
	}

	/**
	 * Every notification posted so far, as recorded by the Robolectric shadow; nothing is really
	 * displayed.
	 */
	private List<Notification> shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The script stores the messages and sends BOOT_COMPLETED, as Android would after a reboot. */
	private static final String BOOT = "local app = luajava.bindClass('com.ansca.corona.CoronaEnvironment'):getApplicationContext()\n"
			+ "app:sendBroadcast(luajava.newInstance('android.content.Intent', 'android.intent.action.BOOT_COMPLETED'))\n";

	/**
	 * Runs after every test, so the switch set in aPushReachesLuaUnlessCoronaIsSwitchedOff cannot
	 * silence pushes in a later test.
	 */
	@After
	public void enableAll() {
		System.clearProperty(SafeDKSettings.DISABLED_PROPERTY);
	}

	@Test
	public void afterBootEachStoredMessageShowsWhenItsAlarmFires() {
		// Pairs share a number suffix, msg_N with time_N, and the numbers need not follow on (1
		// and 13 here). A "###" in the message splits it into parts that become separate text
		// lines.
		prefs().edit().putString("msg_1", "Come back!###Your pet misses you").putString("time_1", "2")
				.putString("msg_13", "Later").putString("time_13", "4").commit();
		// The checks bracket the stored times: nothing is shown after 1000 ms, the time 2 message
		// appears once another 1500 ms have run, and the time 4 message after 2000 more.
		Host host = Host.lua(BOOT).run(1000);
		assertEquals(0, shown().size());
		host.run(1500);
		assertEquals(1, shown().size());
		Notification notification = shown().get(0);
		// Only the first "###" part becomes the main text; the title is fixed and not taken from
		// the message.
		assertEquals("Come back!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Bubadu", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(Arrays.asList("Come back!", "Your pet misses you"),
				Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)).stream()
						.map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
		// Tapping the notification must open CoronaActivity, the activity that runs the Lua
		// script.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CoronaActivity.class.getName(), tap.getComponent().getClassName());
		// A pair is removed once its alarm has fired, so only the later pair is left. The TreeSet
		// sorts the keys so the check does not depend on map order.
		assertEquals("[msg_13, time_13]", new java.util.TreeSet<>(prefs().getAll().keySet()).toString());
		host.run(2000);
		assertEquals("Later", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With both alarms fired, no keys remain.
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void aBadTimeStopsTheRescheduleAndLeavesThePairs() {
		// "soon" cannot be read as a time. The test expects this to stop the whole reschedule, so
		// even the valid second pair is never shown.
		prefs().edit().putString("msg_0", "First").putString("time_0", "soon")
				.putString("msg_1", "Second").putString("time_1", "1").commit();
		Host.lua(BOOT).run(3000);
		assertEquals(0, shown().size());
		// All four keys stay, so the pairs are still there to be read on a later attempt.
		assertEquals(4, prefs().getAll().size());
	}

	@Test
	public void aPushReachesLuaUnlessCoronaIsSwitchedOff() {
		// The push is a RECEIVE broadcast whose category is the app's package and whose 'alert'
		// extra holds the text. The listener logs the event's name, type and alert.
		String push = "Runtime:addEventListener('notification', function(e) log(e.name, e.type, e.alert) end)\n"
				+ "local app = luajava.bindClass('com.ansca.corona.CoronaEnvironment'):getApplicationContext()\n"
				+ "local push = luajava.newInstance('android.content.Intent', 'com.google.android.c2dm.intent.RECEIVE')\n"
				+ "push:addCategory(app:getPackageName())\npush:putExtra('alert', 'Hello')\napp:sendBroadcast(push)\n";
		Host host = Host.lua(LuaTesting.PRELUDE + push).run(200);
		// The push arrives in Lua as a 'notification' event of type 'remote' carrying the alert
		// text.
		assertEquals("notification:remote:Hello\n", LuaTesting.logged(host));
		// With "com.ansca.corona" named in the SafeDK disabled property, the same push must log
		// nothing.
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.ansca.corona");
		host = Host.lua(LuaTesting.PRELUDE + push).run(200);
		assertEquals("", LuaTesting.logged(host));
	}
}
