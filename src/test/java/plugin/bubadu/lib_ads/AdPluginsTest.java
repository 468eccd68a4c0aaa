/*
 * Drives five ad plugins through Lua scripts and compares the event log each plugin produces with
 * an exact expected sequence. LuaTesting.startAds takes the plugin name, an event name and a setup
 * script. then runs more script on the same host and returns the whole log so far, including lines
 * from setup. Log lines read type:status, such as rewardedVideo:loaded, and the scripts' log(...)
 * calls add lines such as loaded:true:true. Debug output is checked separately, by capturing what
 * is printed while a fresh host starts with SetDebugMode(true).
 */
package plugin.bubadu.lib_ads;

import static com.ansca.corona.LuaTesting.gravity;
import static com.ansca.corona.LuaTesting.startAds;
import static com.ansca.corona.LuaTesting.then;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** adcolony, chartboost, vungle, inmobi and startapp, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdPluginsTest {
	/**
	 * Starts a fresh host for the plugin with debug mode on, runs code, and returns everything
	 * printed during that start, so assertions can look for the plugin's debug messages.
	 */
	private static String debugOutput(String plugin, String code) {
		return LuaTesting.printed(() -> startAds(plugin, "x", "ads.SetDebugMode(true)\n" + code));
	}

	/**
	 * The first child of the activity's overlay view, where the banner tests expect the banner to
	 * be placed.
	 */
	private static View banner(Host host) {
		return host.activity().getOverlayView().getChildAt(0);
	}

	@Test
	public void adcolonyVideoAndInterstitial() {
		// The zone list holds a padded ' zv ', a number, an empty string and 'zi'. The loads use
		// 'zv' unpadded, and both still report loaded.
		Host host = startAds("adcolony", "AdColonyEvent", "log('init', ads.init('app', {' zv ', 5, '', 'zi'}))\n"
				+ "ads.load_video('zv')\nads.load_interstitial('zi')\n");
		String log = then(host, "log('loaded', ads.is_video_loaded(), ads.is_interstitial_loaded())\n"
				+ "log('shown', ads.show_video())\n");
		// Start, finish and close of the video all arrive before this then call returns. They come
		// after shown:true because show_video returns before they are logged.
		assertEquals("init:true\nrewardedVideo:loaded\ninterstitial:loaded\nloaded:true:true\nshown:true\n"
				+ "rewardedVideo:show_video_started\nrewardedVideo:show_video_finished\nrewardedVideo:closed\n", log);
		log = then(host, "ads.show_interstitial()\nlog('after', ads.is_video_loaded(), ads.is_interstitial_loaded())\n"
				+ "ads.load_video('zv')\n");
		// After the interstitial is shown, both loaded flags read false. A fresh load_video brings
		// a loaded event back as the last line, and only the marked parts are checked in order.
		assertTrue(log, log.contains("after:false:false\ninterstitial:opened\n") && log.contains("interstitial:closed\n")
				&& log.endsWith("rewardedVideo:loaded\n"));
	}

	@Test
	public void adcolonyUnknownZoneGivesNoAdsAndTestMode() {
		// An empty zone list and an empty zone give a single noads event, and set_test_mode(true)
		// reaches the SDK's app options.
		Host host = startAds("adcolony", "AdColonyEvent", "ads.init('app', {})\nads.load_interstitial('')\n"
				+ "ads.set_test_mode(true)\n");
		assertEquals("interstitial:noads\n", LuaTesting.logged(host));
		assertTrue(AdColony.getAppOptions().getTestModeEnabled());
		// A fresh host loading an empty video zone reports it as an invalid zone in its debug
		// output.
		assertTrue(debugOutput("adcolony", "ads.load_video('')").contains("invalid zone"));
	}

	@Test
	public void chartboostLoadShowAndLogging() {
		// SetSDKLogging(true) is called both before and after init, and the SDK's logging level is
		// expected to end up at ALL.
		Host host = startAds("chartboost", "ChartboostEvent", "ads.SetSDKLogging(true)\n"
				+ "log('init', ads.init('id', 'sig'))\nads.SetSDKLogging(true)\nlog('load', ads.load())\n");
		assertEquals(CBLogging.Level.ALL, Chartboost.getLoggingLevel());
		String log = then(host, "log('loaded', ads.isLoaded())\nads.show()\n");
		assertEquals("init:true\nload:true\nChartboostEvent:loaded\nloaded:true\nChartboostEvent:opened\n"
				+ "ChartboostEvent:closed\n", log);
		// A fresh host that loads without calling init prints a Not initialized message in debug
		// mode.
		assertTrue(debugOutput("chartboost", "ads.load()").contains("Not initialized"));
	}

	@Test
	public void chartboostWithoutAppIdGivesNoAds() {
		// With an empty app id and signature, the load reports noads under the event name itself,
		// as ChartboostEvent:noads.
		Host host = startAds("chartboost", "ChartboostEvent", "ads.init('', '')\nads.load()\n");
		assertEquals("ChartboostEvent:noads\n", LuaTesting.logged(host));
	}

	@Test
	public void vungleVideoAndInterstitial() {
		Host host = startAds("vungle", "VungleEvent", "log('init', ads.init('app', {'pv', 'pi'}))\n");
		// Only placements given to init are known: load_video('other') adds no line, and
		// show_video('other') later returns false.
		String log = then(host, "ads.load_video('pv')\nads.load_interstitial('pi')\nads.load_video('other')\n");
		assertEquals("init:true\nrewardedVideo:loaded\ninterstitial:loaded\n", log);
		log = then(host, "log('loaded', ads.is_video_loaded('pv'), ads.is_interstitial_loaded('pi'))\n"
				+ "log('shown', ads.show_video('pv'), ads.show_interstitial('pi'), ads.show_video('other'))\n");
		// endsWith skips the earlier lines; the video and interstitial events must interleave in
		// exactly this order.
		assertTrue(log, log.endsWith("loaded:true:true\nshown:true:true:false\nrewardedVideo:show_video_started\n"
				+ "interstitial:opened\nrewardedVideo:show_video_finished\ninterstitial:closed\n"));
		// A fresh host never loaded 'pv', so its debug output reports loaded: false.
		assertTrue(debugOutput("vungle", "ads.is_video_loaded('pv')").contains("loaded: false"));
	}

	@Test
	public void inmobiVideoInterstitialAndNoFill() {
		// Placement '123' fills the video while '0' gives interstitial:noads.
		// is_interstitial_loaded is then false, and show_interstitial returns false and adds no
		// events.
		Host host = startAds("inmobi", "InMobiEvent", "log('init', ads.init('account'))\n"
				+ "ads.load_video('123')\nads.load_interstitial('0')\n");
		String log = then(host, "log('loaded', ads.is_video_loaded(), ads.is_interstitial_loaded())\n"
				+ "log('shown', ads.show_video(), ads.show_interstitial())\n");
		assertEquals("init:true\nrewardedVideo:loaded\ninterstitial:noads\nloaded:true:false\n"
				+ "shown:true:false\nrewardedVideo:show_video_started\nrewardedVideo:show_video_finished\n"
				+ "rewardedVideo:closed\n", log);
		assertTrue(debugOutput("inmobi", "ads.is_video_loaded()").contains("is_video_loaded"));
	}

	@Test
	public void inmobiBannerAtTheBottomShowsAndHides() {
		Host host = startAds("inmobi", "InMobiEvent", "ads.init('account')\nads.load_banner('789', 'bottom')\n");
		assertEquals("banner:loaded\n", LuaTesting.logged(host));
		View banner = banner(host);
		// 'bottom' puts the banner at bottom centre. The fresh host below, loading with no
		// position, gets top centre.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, gravity(banner));
		LuaTesting.assertHidesAndShows(host, banner);
		assertEquals(Gravity.TOP | Gravity.CENTER, gravity(banner(startAds("inmobi", "x", "ads.init('a')\nads.load_banner('7')\n"))));
	}

	@Test
	public void startappInterstitialVideoAndBannerAtTheTop() {
		Host host = startAds("startapp", "StartAppEvent", "log('init', ads.init('app'))\n"
				+ "ads.load_interstitial()\nads.load_video()\nads.load_banner()\n");
		String log = then(host, "log('loaded', ads.is_interstitial_loaded(), ads.is_video_loaded())\n"
				+ "ads.show_interstitial()\nads.show_video()\n");
		assertEquals("init:true\ninterstitial:loaded\nrewardedVideo:loaded\nbanner:loaded\nloaded:true:true\n"
				+ "interstitial:opened\nrewardedVideo:show_video_started\ninterstitial:closed\n"
				+ "rewardedVideo:show_video_finished\nrewardedVideo:closed\n", log);
		View banner = banner(host);
		// Startapp banners default to top and centre horizontally. In the last check below,
		// 'bottom' as the only argument moves a fresh banner to the bottom.
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(banner));
		LuaTesting.assertHidesAndShows(host, banner);
		assertTrue(debugOutput("startapp", "ads.is_video_loaded()").contains("is_video_loaded"));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				gravity(banner(startAds("startapp", "x", "ads.init('a')\nads.load_banner('bottom')\n"))));
	}

	@Test
	public void startappWithoutAppIdGivesNoAds() {
		// With an empty app id the load reports noads first, and showing afterwards opens nothing.
		Host host = startAds("startapp", "StartAppEvent", "ads.init('')\nads.load_interstitial()\n");
		String log = then(host, "log('shown', ads.show_interstitial())\n");
		assertFalse(log, log.contains("opened"));
		assertTrue(log, log.startsWith("interstitial:noads\n"));
	}
}
