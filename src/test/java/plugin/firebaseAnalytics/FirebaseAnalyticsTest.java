/*
 * Tests a Lua module loaded as plugin.firebaseAnalytics. Each test reads what it passed on from
 * the FirebaseAnalytics and FirebaseCrashlytics instances, through their recording getters such as
 * getEvents and getCustomKeys. start() loads and inits the module, then logs every 'FirebaseEvent'
 * as name, action and status. It runs the given code and moves the host on 200 ms, so callbacks
 * have fired before the checks. Covered are event parameter types, user properties and screens,
 * Crashlytics, remote config defaults and fetches, and installation data.
 */
package plugin.firebaseAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {
	private static Host start(String code) {
		return Host.lua(LuaTesting.PRELUDE + "fb = require 'plugin.firebaseAnalytics'\nfb.init()\n"
				+ "Runtime:addEventListener('FirebaseEvent', function(e) log(e.name, e.action, e.status) end)\n" + code)
				.run(200);
	}

	/**
	 * Scans from the newest event back, so if a name was logged twice the latest parameters win.
	 * An absent name fails the test with an AssertionError instead of returning null.
	 */
	private static Bundle lastEvent(String name) {
		List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents();
		for (int i = events.size() - 1; i >= 0; i--) {
			if (events.get(i).name.equals(name)) {
				return events.get(i).params;
			}
		}
		throw new AssertionError("no event " + name);
	}

	@Test
	public void eventsTakeTheirParameterTypes() {
		// LogEvent picks each value's type itself, while LogEvent_typed takes it from 'kind'. An
		// entry whose value does not match its kind ('bad') or that has no kind ('none') is left
		// out.
		start("fb.LogEvent('level_up', { level = 3, hero = 'cat', item = '12345', premium = true, score = 1.5 })\n"
				+ "fb.LogEvent('win', { level = 3 })\n"
				+ "fb.LogEvent_typed('buy', { item = 'hat', qty = { kind = 'integer', value = 2 },"
				+ " price = { kind = 'double', value = 0.5 }, gift = { kind = 'boolean', value = false },"
				+ " bad = { kind = 'integer', value = 'x' }, none = { value = 1 } })\n");
		Bundle levelUp = lastEvent("level_up");
		assertEquals(3L, levelUp.get("level"));
		assertEquals("cat", levelUp.get("hero"));
		// Only Lua numbers become numeric parameters; a string of digits is not converted.
		assertEquals("a string of digits stays a string", "12345", levelUp.get("item"));
		assertEquals(true, levelUp.get("premium"));
		assertEquals(1.5, levelUp.get("score"));
		// The same Lua value 3 is expected as a double here but as a long (3L) in level_up, so the
		// chosen type is not fixed per value.
		assertEquals(3.0, lastEvent("win").get("level"));
		Bundle buy = lastEvent("buy");
		assertEquals("hat", buy.get("item"));
		assertEquals(2L, buy.get("qty"));
		assertEquals(0.5, buy.get("price"));
		assertEquals(false, buy.get("gift"));
		assertFalse(buy.containsKey("bad") || buy.containsKey("none"));
	}

	@Test
	public void userPropertiesAndScreens() {
		start("fb.SetUserProperties('tier', 'gold')\nfb.LogScreen('menu')\n");
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("gold", analytics.getUserProperties().get("tier"));
		assertEquals("menu", analytics.getCurrentScreen());
	}

	@Test
	public void crashlyticsMessagesKeysErrorsAndTheForcedCrash() {
		// testForcedCrash is called twice. With debug mode off the pcall succeeds, so nothing is
		// raised. After SetDebugMode(true) it raises an error whose message ends in "Test Crash".
		Host host = start("fb.SetMessage('hello')\nfb.SetKeyValue('user', 'bob')\nfb.SetKeyValue('paid', true)\n"
				+ "fb.SetKeyValue('n', 2)\nfb.LogError('oops')\n"
				+ "log('no crash', pcall(fb.testForcedCrash))\nfb.SetDebugMode(true)\n"
				+ "local ok, err = pcall(fb.testForcedCrash)\nlog('crash', ok, err)\n");
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
		assertTrue(crashlytics.getMessages().contains("hello"));
		assertEquals("bob", crashlytics.getCustomKeys().get("user"));
		assertEquals(true, crashlytics.getCustomKeys().get("paid"));
		// A Lua number key value arrives as a double, 2.0, not as an integer.
		assertEquals(2.0, crashlytics.getCustomKeys().get("n"));
		List<Throwable> errors = crashlytics.getRecordedExceptions();
		assertEquals("oops", errors.get(errors.size() - 1).getMessage());
		// The ".*" allows for text ahead of "Test Crash" in the Lua error message.
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).matches("no crash:true\ncrash:false:.*Test Crash\n"));
	}

	@Test
	public void remoteConfigAnswersFromItsDefaultsAndFetchesNothingNew() {
		// Setting defaults before init_remote_config returns false. After init, each read answers
		// from the defaults in the requested type, for example coins 5 as an integer and ratio 0.5
		// as a double.
		Host host = start("log('before', fb.set_remote_config_defaults({ coins = 1 }))\nfb.init_remote_config(10)\n"
				+ "fb.set_remote_config_defaults({ coins = 5, title = 'Hi', flag = true, ratio = 0.5 })\n"
				+ "fb.set_remote_config_cache_expiration(100)\n"
				+ "log('values', fb.get_remote_config_value('coins', 'integer'), fb.get_remote_config_value('title'),"
				+ " fb.get_remote_config_value('flag', 'boolean'), fb.get_remote_config_value('ratio', 'double'),"
				+ " fb.get_remote_config_value('missing'), fb.get_remote_config_value(''))\n"
				+ "fb.fetch_remote_config(function(s) log('fetch', s) end)\n"
				+ "fb.remote_config_fetch_only(function(s) log('fetch_only', s) end)\n"
				+ "fb.activate_last_fetched_remote_config(function(s) log('activate', s) end)\n");
		// fetch, fetch_only and activate each report success, and in each case the FirebaseEvent
		// is dispatched before the Lua callback runs.
		assertEquals("before:false\nvalues:5:Hi:true:0.5:\nFirebaseEvent:fetch:success\nfetch:success\n"
				+ "FirebaseEvent:fetch_only:success\nfetch_only:success\nFirebaseEvent:activate:success\nactivate:success\n",
				LuaTesting.logged(host));
	}

	@Test
	public void installationIdAndTokenReachTheListener() {
		// The installation id is checked only by its length, 22 characters; the token is checked
		// only for being present.
		Host host = start("fb.get_firebase_installation_id({ listener = function(e) log(e.name, e.success, #e.installation_id) end })\n"
				+ "fb.get_firebase_installation_auth_token({ listener = function(e) log(e.name, e.success,"
				+ " e.installation_auth_token ~= nil) end })\n");
		assertEquals("fb_installation_event:true:22\nfb_installation_event:true:true\n", LuaTesting.logged(host));
	}

	@Test
	public void debugModeLogs() {
		// start has already called init once, with debug mode off. The test expects the first
		// 'plugin.firebase' entry to be the init message from the call made here.
		start("fb.SetDebugMode(true)\nfb.init()\n");
		assertTrue(ShadowLog.getLogsForTag("plugin.firebase").get(0).msg.contains("init plugin.firebaseAnalytics"));
	}
}
