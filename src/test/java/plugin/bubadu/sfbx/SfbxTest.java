/*
 * Tests a consent module that Lua loads as plugin.bubadu.sfbx, asserting on the text logged by
 * Lua. INIT logs every 'cmp_event' sent through Runtime and every call of the listener passed to
 * init, so each call's outcome ends up in one log. Most tests start from initialised(), which
 * inits with a key and then clears consent. After each call the tests run the host for 200 ms and
 * compare the end of the log, because the log keeps everything written since the script began.
 */
package plugin.bubadu.sfbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.sfbx.appconsentv3.ui.AppConsentSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SfbxTest {
	/**
	 * log joins its arguments with ':' and ends the line, so log('empty', false) becomes
	 * "empty:false\n".
	 */
	private static final String INIT = LuaTesting.PRELUDE + "cmp = require 'plugin.bubadu.sfbx'\n"
			+ "Runtime:addEventListener('cmp_event', function(e) log(e.name, e.action, e.result, e.consent_given) end)\n"
			+ "function listener(e) log('listener', e.action, e.result, e.info) end\n";

	/**
	 * clear_consent makes every test start with no consent given, which the 'before:false' check
	 * in displayingTheNoticeGivesConsentAndTheGettersFollow depends on.
	 */
	private static Host initialised() {
		Host host = Host.lua(INIT + "log('init', cmp.init({ app_key = 'KEY', fullscreen = true, listener = listener }))\n");
		host.run(200);
		host.exec("cmp.clear_consent()");
		return host;
	}

	/**
	 * Returns the whole log so far, not just what this code wrote, so callers check only its end.
	 */
	private static String then(Host host, String code) {
		host.exec(code);
		host.run(200);
		return LuaTesting.logged(host);
	}

	@Test
	public void initReportsToTheListenerAndAnEmptyKeyIsRefused() {
		// An empty app_key makes init return false and also tell the listener 'failed' with a
		// reason.
		Host host = Host.lua(INIT + "log('empty', cmp.init({ app_key = '', listener = listener }))\n");
		host.run(200);
		assertEquals("empty:false\nlistener:init:failed:No app_key passed to init\n", LuaTesting.logged(host));
		host = initialised();
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).startsWith("init:true\nlistener:init:success:"));
	}

	@Test
	public void displayingTheNoticeGivesConsentAndTheGettersFollow() {
		Host host = initialised();
		// Before the notice is shown, neither getter reports consent and the user counts as
		// subject to GDPR.
		String log = then(host, "log('before', cmp.consent_given(), cmp.all_consents_accepted(), cmp.is_subject_to_gdpr())\n"
				+ "cmp.display_consent()\n");
		assertTrue(log, log.endsWith("before:false:false:true\ncmp_event:present_notice:success:true\n"));
		// The consentables are expected to come back as 3 entries. Both status fields read
		// ALLOWED, and the third is an extra vendor ('analytics') with iabId 0.
		host.exec("log('after', cmp.consent_given(), cmp.all_consents_accepted())\n"
				+ "local c = cmp.get_all_consentables()\n"
				+ "log('consentables', #c, c[1].status, c[1]._status, c[1].iabId, c[3].extraId, c[3].iabId)\n"
				+ "local v = cmp.get_all_extra_vendors()\nlog('vendors', v.firebase, v.crashlytics)\n"
				+ "local f = cmp.get_firebase_consent()\nlog('firebase', f.ANALYTICS_STORAGE, f.AD_PERSONALIZATION)\n");
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).endsWith("after:true:true\n"
				+ "consentables:3:ALLOWED:ALLOWED:1:analytics:0\nvendors:true:true\nfirebase:true:true\n"));
	}

	@Test
	public void aGivenConsentIsOnlyCheckedForUpdatesUnlessForced() {
		Host host = initialised();
		// The first display presents the notice and gives consent; the second, unforced, only
		// checks for an update.
		then(host, "cmp.display_consent()");
		String log = then(host, "cmp.display_consent()");
		assertTrue(log, log.endsWith("cmp_event:present_notice:success:true\ncmp_event:check_update:success:true\n"));
		// Passing true forces the notice to be presented again after the update check.
		log = then(host, "cmp.display_consent(true)");
		assertTrue(log, log.endsWith("cmp_event:check_update:success:true\ncmp_event:present_notice:success:true\n"));
	}

	@Test
	public void modesSetBeforeInitReachTheSdk() {
		// The SDK starts uninitialised, as in a new process.
		ReflectionHelpers.setStaticField(AppConsentSDK.class, "instance", null);
		// All three modes are set before init; the SDK's log lines show that init still saw the
		// fullscreen and forced values.
		Host.lua(INIT + "cmp.set_debug_mode(true)\ncmp.set_fullscreen_mode(true)\ncmp.set_forced_mode(true)\n"
				+ "cmp.init({ app_key = 'KEY' })\n").run(200);
		StringBuilder logs = new StringBuilder();
		ShadowLog.getLogsForTag("plugin.sfbx").forEach(item -> logs.append(item.msg).append('\n'));
		assertTrue(logs.toString(), logs.toString().contains("Init with fullscreen_mode: true\n")
				&& logs.toString().contains("Init with forced_mode: true\n"));
	}

	@Test
	public void clearForgetsTheConsentAndSettersTakeTheirValues() {
		Host host = initialised();
		then(host, "cmp.display_consent()");
		// After clear_consent every consent getter falls back to false, including the extra vendor
		// flag.
		String log = then(host, "cmp.clear_consent()\nlocal v = cmp.get_all_extra_vendors()\n"
				+ "log('cleared', cmp.consent_given(), cmp.all_consents_accepted(), v.firebase)\n"
				+ "cmp.set_forced_mode(true)\ncmp.set_fullscreen_mode(false)\ncmp.set_debug_mode(true)\n");
		assertTrue(log, log.endsWith("cleared:false:false:false\n"));
		// This call comes after set_debug_mode(true). The test expects the first entry logged
		// under 'plugin.sfbx' to end with the consent value.
		host.exec("cmp.consent_given()");
		assertTrue(ShadowLog.getLogsForTag("plugin.sfbx").get(0).msg.endsWith("consent_given: false"));
	}
}
