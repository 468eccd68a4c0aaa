/*
 * Runs the admob plugin from Lua through Host.lua and checks its event log and banner view. The
 * run helper prepends LuaTesting.PRELUDE, loads the plugin, registers a logger for AdmobEvent, and
 * advances the host 1000 ms so that loads and shows finish before the assertions. Here the loaded
 * checks take a callback, so the scripts show an ad from inside an AdmobEvent listener once its
 * loaded status arrives.
 */
package plugin.bubadu.lib_ads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	private static Host run(String code) {
		return Host.lua(LuaTesting.PRELUDE + "ads = require 'plugin.bubadu.lib_ads.admob'\n"
				+ "logger('AdmobEvent')\n" + code).run(1000);
	}

	@Test
	public void interstitialLoadsReportsLoadedAndShows() {
		// The listener only acts on the loaded status, so loaded?, opened and closed always follow
		// interstitial:loaded in the expected log.
		Host host = run("log('init', ads.init())\n"
				+ "ads.load_interstitial('unit', true, true, true)\n"
				+ "Runtime:addEventListener('AdmobEvent', function(e)\n"
				+ "  if e.status == 'loaded' then ads.is_interstitial_loaded(function(l) log('loaded?', l) ads.show_interstitial() end) end\n"
				+ "end)\n");
		assertEquals("init:true\ninterstitial:loaded\nloaded?:true\ninterstitial:opened\ninterstitial:closed\n",
				LuaTesting.logged(host));
	}

	@Test
	public void emptyUnitIdGivesNoAds() {
		// An empty unit id gives noads for each of the three ad kinds.
		Host host = run("ads.load_interstitial('')\nads.load_video('')\nads.load_banner('')\n");
		String log = LuaTesting.logged(host);
		assertTrue(log, log.contains("interstitial:noads") && log.contains("rewardedVideo:noads")
				&& log.contains("banner:noads"));
	}

	@Test
	public void bannerLoadsAtTheBottomAndShowsAndHides() {
		// 'bottom' as the fifth argument puts the banner at bottom centre. A click reports opened
		// and then clicked, once 100 ms have run.
		Host host = run("ads.load_banner('unit', false, false, false, 'bottom')\n");
		assertEquals("banner:loaded\n", LuaTesting.logged(host));
		FrameLayout overlay = host.activity().getOverlayView();
		View banner = overlay.getChildAt(0);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, banner.getVisibility());
		LuaTesting.assertHidesAndShows(host, banner);
		banner.performClick();
		host.run(100);
		assertTrue(LuaTesting.logged(host).endsWith("banner:opened\nbanner:clicked\n"));
	}

	@Test
	public void bannerHiddenWhileLoadingStaysHiddenAndDefaultsToTheTop() {
		// There is no PRELUDE or logger here, so only the view is checked. hide_banner is called
		// straight after load_banner, and the banner is still GONE once loaded. With no position
		// given, it sits at top centre.
		Host host = Host.lua("ads = require 'plugin.bubadu.lib_ads.admob'\nads.load_banner('unit')\nads.hide_banner()\n")
				.run(500);
		View banner = host.activity().getOverlayView().getChildAt(0);
		assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void rewardedVideoLoadsShowsAndRewards() {
		Host host = run("ads.load_video('unit')\n"
				+ "Runtime:addEventListener('AdmobEvent', function(e)\n"
				+ "  if e.status == 'loaded' then ads.is_video_loaded(function(l) log('loaded?', l) ads.show_video() end) end\n"
				+ "end)\n");
		assertEquals("rewardedVideo:loaded\nloaded?:true\nrewardedVideo:displayed\nrewardedVideo:show_video_started\n"
				+ "rewardedVideo:show_video_finished\n", LuaTesting.logged(host));
	}

	@Test
	public void debugModeAndTestDevices() {
		// The table holds a string, a number, an empty string and a keyed string. Only [1] and
		// [key] are listed, so the number and the empty string are dropped. Init runs before debug
		// mode is on and prints nothing. load_interstitial with true adds the emulator device id
		// as a test device.
		String out = LuaTesting.printed(() -> run("ads.init()\nads.SetDebugMode(true)\n"
				+ "ads.set_test_devices({'DEVICE-A', 5, '', key = 'DEVICE-B'})\nads.list_test_devices()\n"
				+ "ads.load_interstitial('unit', true)\n"));
		assertTrue(out, !out.contains("plugin.admob 1.01: init"));
		assertTrue(out, out.contains("test_device [1] = DEVICE-A") && out.contains("test_device [key] = DEVICE-B"));
		assertTrue(out, !out.contains("test_device [2]") && !out.contains("test_device [3]"));
		assertTrue(out, out.contains("set test_device DEVICE-A"));
		assertTrue("test mode asks for test ads", out.contains("set test_device " + AdRequest.DEVICE_ID_EMULATOR));
	}
}
