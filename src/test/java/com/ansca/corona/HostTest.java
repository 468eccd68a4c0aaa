/*
 * Exercises Host end to end: each test starts a Lua script through Host.lua or Host.start and lets
 * simulated time run. It then reads the script's log_lines through LuaTesting.logged, or captures
 * System.out with LuaTesting.printed.
 */
package com.ansca.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
	@Test
	public void requirePluginCallsItAndRuntimeEventsAndListenerReferencesComeBack() {
		Host host = Host.lua(LuaTesting.PRELUDE
				+ "local admob = require 'plugin.bubadu.lib_ads.admob'\n"
				+ "logger('AdmobEvent')\n"
				+ "log('init', admob.init())\n"
				+ "admob.load_interstitial('unit')\n"
				+ "admob.is_interstitial_loaded(function(loaded) log('callback', loaded) end)\n");
		// After 500 ms the callback has answered false before the interstitial's loaded event
		// arrives, as the expected log order shows.
		host.run(500);
		assertEquals("init:true\ncallback:false\ninterstitial:loaded\n", LuaTesting.logged(host));
		// A second require in the same VM must give a module whose callback now reports the
		// interstitial as loaded.
		host.exec("admob2 = require 'plugin.bubadu.lib_ads.admob'\n"
				+ "admob2.is_interstitial_loaded(function(loaded) log('callback', loaded) end)");
		host.run(100);
		assertTrue(LuaTesting.logged(host).endsWith("callback:true\n"));
	}

	@Test
	public void theDefaultExampleShowsAnInterstitial() {
		String out = LuaTesting.printed(() -> Host.start("examples/main.lua").run(1000));
		assertTrue(out, out.contains("AdmobEvent\tinterstitial\tloaded") && out.contains("AdmobEvent\tinterstitial\tclosed"));
	}

	@Test
	public void runtimeEventListenersCanBeRemoved() {
		Host host = Host.lua(LuaTesting.PRELUDE
				+ "local function f(e) log(e.name) end\n"
				+ "Runtime:addEventListener('x', f)\n"
				+ "Runtime:dispatchEvent({ name = 'x' })\n"
				+ "Runtime:removeEventListener('x', f)\n"
				+ "Runtime:dispatchEvent({ name = 'x' })\n");
		// No run is needed: the script and both dispatches finish while the host is built, and
		// only the first dispatch logs.
		assertEquals("x\n", LuaTesting.logged(host));
	}

	@Test
	public void runtimeListenersHearPauseAndFinish() {
		Host host = Host.lua("ads = require 'plugin.bubadu.lib_ads.admob' ads.SetDebugMode(true)");
		// finish pauses, stops and destroys the activity; with debug mode on, the plugin's prints
		// of its suspend and exit callbacks land in the captured output.
		String out = LuaTesting.printed(host::finish);
		assertTrue(out, out.contains("onSuspended") && out.contains("onExiting"));
	}
}
