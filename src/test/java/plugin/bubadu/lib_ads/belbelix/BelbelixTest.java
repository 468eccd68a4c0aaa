/*
 * Runs the belbelix plugin from Lua and follows its ads through the SDK's own screens: MRAID
 * interstitials, VAST videos and banners in two sizes. start loads the plugin with a logger for
 * BelbelixEvent and runs 500 ms. The local then runs code for a given time and returns the whole
 * log. Interstitial clicks and closes go through the JavaScript bridge on the MRAID web view,
 * while video screens are closed through their Close control or the back button. The tests call
 * init(true), and the last one shows init(false) gets noads.
 */
package plugin.bubadu.lib_ads.belbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.belbelix.sdk.Belbelix;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.mraid.MRAIDView;
import com.belbelix.sdk.vast.widget.VastMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BelbelixTest {
	private static Host start(String code) {
		return Host.lua(LuaTesting.PRELUDE + "ads = require 'plugin.bubadu.lib_ads.belbelix'\nlogger('BelbelixEvent')\n"
				+ code).run(500);
	}

	/**
	 * Unlike LuaTesting.then, this takes the run time, since video playback needs Host.MEDIA_MS
	 * plus a margin.
	 */
	private static String then(Host host, String code, long millis) {
		host.exec(code);
		host.run(millis);
		return LuaTesting.logged(host);
	}

	@Test
	public void initDebugModeAndTestDevices() {
		String out = LuaTesting.printed(() -> start("log('init', ads.init(true))\nads.SetDebugMode(true)\n"
				+ "ads.set_test_devices({'D1', 3})\nads.list_test_devices()\n"));
		assertTrue(Belbelix.isTestMode() && Belbelix.isDebugMode());
		assertTrue(out, out.contains("plugin.belbelix 1.02: test_device [1] = D1") && !out.contains("[2]"));
	}

	@Test
	public void interstitialLoadsShowsInTheMraidScreenIsClickedAndCloses() {
		Host host = start("ads.init(true)\nads.load_interstitial('inter')\n");
		String log = then(host, "log('ready', ads.is_interstitial_ready())\n"
				+ "ads.is_interstitial_loaded(function(l) log('loaded?', l) end)\nads.show_interstitial()\n", 500);
		assertEquals("interstitial:loaded\nready:true\nloaded?:true\ninterstitial:displayed\n", log);
		// Calling open on the bridge acts as a click-through: it reports clicked and then closed,
		// and the screen goes away. The second round is closed through close() instead.
		bridge(host).open("https://x");
		host.run(500);
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).endsWith("interstitial:clicked\ninterstitial:closed\n"));
		assertNull("the click-through ends the screen", host.top());
		then(host, "ads.load_interstitial('inter')", 500);
		then(host, "ads.show_interstitial()", 500);
		bridge(host).close();
		host.run(200);
		// The expected tail starts with "closed" from the first round, so the full second load,
		// display and close cycle must follow it directly.
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).endsWith("closed\ninterstitial:loaded\n"
				+ "interstitial:displayed\ninterstitial:closed\n"));
	}

	/**
	 * The MRAID view is the first child of the top screen's content view. Its web view exposes an
	 * object to JavaScript under BRIDGE_NAME, so the test can call the same methods the ad's
	 * script would.
	 */
	private static MRAIDView.Bridge bridge(Host host) {
		MRAIDView view = (MRAIDView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		return (MRAIDView.Bridge) shadowOf(view.getWebView()).getJavascriptInterface(MRAIDView.BRIDGE_NAME);
	}

	@Test
	public void videoPlaysThroughVastToTheEnd() {
		Host host = start("ads.init(true)\nads.load_video('video', true)\n");
		// Waits for the loaded event rather than a fixed time before showing.
		host.runUntil(() -> LuaTesting.logged(host).contains("rewardedVideo:loaded"));
		// MEDIA_MS + 1000 lets playback reach its end, so finished is logged. Closed comes only
		// after Close is clicked below.
		String log = then(host, "log('ready', ads.is_video_ready())\n"
				+ "ads.is_video_loaded(function(l) log('loaded?', l) end)\nads.show_video()\n", Host.MEDIA_MS + 1000);
		assertEquals("rewardedVideo:loaded\nready:true\nloaded?:true\nrewardedVideo:show_video_started\n"
				+ "rewardedVideo:show_video_finished\n", log);
		LuaTesting.find(host.top().getWindow().getDecorView(), "Close").performClick();
		host.run(200);
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).endsWith("rewardedVideo:closed\n"));
	}

	@Test
	public void videoLeftWithBackAtTheEndClosesAndLoadsAgain() {
		Host host = start("ads.init(true)\nads.load_video('video')\n");
		host.runUntil(() -> LuaTesting.logged(host).contains("rewardedVideo:loaded"));
		then(host, "ads.show_video()", Host.MEDIA_MS + 1000);
		// The player is read by reflection before back is pressed. Back at the end must leave its
		// state as END and log closed, and a new load then reports loaded again.
		Object player = ReflectionHelpers.getField(((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0), "mediaPlayer");
		host.top().onBackPressed();
		host.run(200);
		assertEquals(VastMediaPlayer.State.END, ReflectionHelpers.getField(player, "state"));
		String log = then(host, "ads.load_video('video')", 1000);
		assertTrue(log, log.endsWith("show_video_finished\nrewardedVideo:closed\nrewardedVideo:loaded\n"));
	}

	@Test
	public void ofTwoVideoUnitsOnlyTheShownOneReports() {
		// Clearing package.loaded makes the second require run the module again, giving a second
		// module table, and each table loads its own unit. Two loaded lines split into three
		// pieces, which ends the wait. Only the shown unit reports started, finished and closed.
		Host host = start("ads.init(true)\npackage.loaded['plugin.bubadu.lib_ads.belbelix'] = nil\n"
				+ "other = require 'plugin.bubadu.lib_ads.belbelix'\nads.load_video('a', true)\nother.load_video('b', true)\n");
		host.runUntil(() -> LuaTesting.logged(host).split("loaded").length == 3);
		then(host, "ads.show_video()", Host.MEDIA_MS + 1000);
		LuaTesting.find(host.top().getWindow().getDecorView(), "Close").performClick();
		assertEquals("rewardedVideo:loaded\nrewardedVideo:loaded\nrewardedVideo:show_video_started\n"
				+ "rewardedVideo:show_video_finished\nrewardedVideo:closed\n", then(host, "", 500));
	}

	@Test
	public void bannersInEachSizeShowAndHide() {
		Host host = start("ads.init(true)\nads.load_banner('small-unit')\n");
		// load_banner with no size or position gives the container with id banner_ad_view_50 at
		// the top, showing the text "Test ad".
		FrameLayout small = host.activity().findViewById(R.id.banner_ad_view_50);
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) small.getLayoutParams()).gravity);
		assertEquals("Test ad", ((TextView) small.getChildAt(0)).getText().toString());
		LuaTesting.assertHidesAndShows(host, small);
		assertEquals("banner:loaded\n", LuaTesting.logged(host));

		// 'bottom' and 'big' give the container with id banner_ad_view_90 at the bottom, holding
		// exactly one child.
		Host big = start("ads.init(true)\nads.load_banner('big-unit', 'bottom', 'big')\n");
		FrameLayout container = big.activity().findViewById(R.id.banner_ad_view_90);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void aPoolFirstUsedWhileTheSdkWasOffStillLoads() {
		// The state the pool's class is left in when SafeDK reports the SDK off as it initialises.
		ReflectionHelpers.setStaticField(InterstitialAdPool.class, "adCache", null);
		// Even with adCache null, init and load still end in a single loaded event.
		Host host = start("ads.init(true)\nads.load_interstitial('inter')\n");
		assertEquals("interstitial:loaded\n", LuaTesting.logged(host));
	}

	@Test
	public void outsideTestModeTheNetworkHasNoAds() {
		// With init(false), both the interstitial and the banner report noads.
		Host host = start("ads.init(false)\nads.load_interstitial('inter')\nads.load_banner('b')\n");
		assertEquals("interstitial:noads\nbanner:noads\n", LuaTesting.logged(host));
	}
}
