/*
 * Runs the fyber, mobvista, mytarget and dorlebex plugins from Lua scripts and checks the event
 * log, view placement and SDK state each one produces. Setup goes through LuaTesting.startAds.
 * Later steps go through then, which returns the whole log so far, or through host.exec followed
 * by host.run, which advances time before views are inspected. Banner and panel views are read as
 * the first child of the activity's overlay view, and clicks are made with performClick on those
 * views.
 */
package plugin.bubadu.lib_ads;

import static com.ansca.corona.LuaTesting.gravity;
import static com.ansca.corona.LuaTesting.startAds;
import static com.ansca.corona.LuaTesting.then;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.PanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** fyber, mobvista, mytarget and dorlebex, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class MoreAdPluginsTest {
	/**
	 * The banner and panel tests expect their ad view as the first child of the overlay.
	 */
	private static View overlayChild(Host host) {
		return host.activity().getOverlayView().getChildAt(0);
	}

	@Test
	public void fyberInterstitialAndVideoOpenTheirScreenAndReportItsResult() {
		// Showing the interstitial reports show_interstitial_closed, and host.top() returns null
		// once then has finished.
		Host host = startAds("fyber", "FyberEvent", "log('init', ads.init('app', 'token'))\nads.load_interstitial()\n");
		String log = then(host, "ads.show_interstitial()\n");
		assertEquals("init:true\ninterstitial:loaded\ninterstitial:show_interstitial_closed\n", log);
		assertNull(host.top());
		// Load and show run as separate then steps. Only the second returned log is checked, and
		// endsWith requires the video events to come last.
		log = then(host, "ads.load_video()\n");
		log = then(host, "ads.show_video()\n");
		assertTrue(log, log.endsWith("rewardedVideo:loaded\nrewardedVideo:show_video_finished\n"));
	}

	@Test
	public void fyberClickOnTheInterstitialIsReported() {
		Host host = startAds("fyber", "FyberEvent", "ads.init('app', 'token')\nads.load_interstitial()\n");
		// exec followed by run(50) gives the ad screen time to open. The ad is the first child of
		// that screen's content view, and run(200) after the click lets the clicked event reach
		// the log.
		host.exec("ads.show_interstitial()");
		host.run(50);
		View ad = ((android.view.ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		ad.performClick();
		host.run(200);
		assertTrue(LuaTesting.logged(host), LuaTesting.logged(host).endsWith("interstitial:show_interstitial_clicked\n"));
	}

	@Test
	public void fyberWithoutAppIdGivesNoAdsAndShowWithoutAdLoads() {
		// With no app id, load_video reports noads. The second host has an app id and nothing
		// loaded. There, show_interstitial fires the interstitialClose runtime event and then a
		// load that reports loaded.
		Host host = startAds("fyber", "FyberEvent", "ads.init('', '')\nads.load_video()\n");
		assertEquals("rewardedVideo:noads\n", LuaTesting.logged(host));
		Host started = startAds("fyber", "FyberEvent", "ads.init('app', '')\n"
				+ "Runtime:addEventListener('interstitialClose', function(e) log(e.name) end)\n");
		String log = then(started, "ads.show_interstitial()\n");
		assertEquals("interstitialClose\ninterstitial:loaded\n", log);
	}

	@Test
	public void fyberBannerShowsHidesAndIsDestroyed() {
		Host host = startAds("fyber", "FyberEvent", "ads.init('app', 'token')\nads.load_banner('bottom')\n");
		assertEquals("banner:loaded\n", LuaTesting.logged(host));
		View banner = overlayChild(host);
		assertEquals(Gravity.CENTER | Gravity.BOTTOM, gravity(banner));
		LuaTesting.assertHidesAndShows(host, banner);
		// destroy_banner removes the banner view, leaving the overlay with no children.
		host.exec("ads.destroy_banner()");
		assertEquals(0, host.activity().getOverlayView().getChildCount());
	}

	@Test
	public void fyberTestDevicesAndDebugMode() {
		String out = LuaTesting.printed(() -> startAds("fyber", "x", "ads.SetDebugMode(true)\n"
				+ "ads.set_test_devices({'D1', 7})\nads.list_test_devices()\n"));
		// The list holds 'D1' and the number 7, but only D1 is listed, as [1], and no [2] line
		// appears.
		assertTrue(out, out.contains("plugin.fyber 1.01: test_device [1] = D1") && !out.contains("[2]"));
		assertTrue(out, out.contains("plugin.fyber 1.01: set_test_devices"));
	}

	@Test
	public void mobvistaInterstitialAndVideo() {
		Host host = startAds("mobvista", "MobvistaEvent", "ads.init('app', 'key')\n");
		// This first log is overwritten; the second then returns the whole log. Init adds no line,
		// because no log(...) wraps it.
		String log = then(host, "ads.load_interstitial('unit')\nads.load_video('vunit')\n");
		log = then(host, "log('loaded', ads.is_video_loaded())\nads.show_interstitial()\nads.show_video('reward')\n");
		assertEquals("interstitial:loaded\nrewardedVideo:loaded\nloaded:true\ninterstitial:opened\n"
				+ "rewardedVideo:show_video_started\ninterstitial:closed\nrewardedVideo:show_video_finished\n", log);
	}

	@Test
	public void mobvistaEmptyUnitGivesNoAds() {
		Host host = startAds("mobvista", "MobvistaEvent", "ads.init('app', 'key')\n");
		String log = then(host, "ads.load_interstitial('')\nads.load_video('')\n");
		// Empty unit ids give noads for both kinds. A fresh host in debug mode mentions
		// is_video_loaded in its output.
		assertTrue(log, log.contains("interstitial:noads") && log.contains("rewardedVideo:noads"));
		String out = LuaTesting.printed(() -> startAds("mobvista", "x", "ads.SetDebugMode(true)\nads.is_video_loaded()"));
		assertTrue(out, out.contains("is_video_loaded"));
	}

	@Test
	public void mytargetInterstitialVideoAndBanner() {
		// Init takes no arguments here. Each load returns true for a non-empty slot, and the
		// banner is asked for at the bottom.
		Host host = startAds("mytarget", "MyTargetEvent", "log('init', ads.init())\n"
				+ "log('load', ads.load_interstitial('12'), ads.load_video('34'), ads.load_banner('56', 'bottom'))\n");
		String log = then(host, "ads.show_interstitial()\nads.show_video()\n");
		assertTrue(log, log.startsWith("init:true\nload:true:true:true\ninterstitial:loaded\nrewardedVideo:loaded\n"
				+ "banner:loaded\ninterstitial:opened\nrewardedVideo:show_video_started\n"));
		assertTrue(log, log.endsWith("rewardedVideo:show_video_finished\nrewardedVideo:closed\n"));
		View banner = overlayChild(host);
		// CENTER is OR-ed into the banner's gravity, so any horizontal setting passes as long as
		// it is at the bottom: BOTTOM alone gives 0x50 | 0x11 = 0x51, the same as BOTTOM | CENTER,
		// while TOP would give 0x31.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, gravity(banner) | Gravity.CENTER);
		// The lookup for "Ad" must return the banner itself. The empty-slot test expects null from
		// the same lookup on the overlay, showing no banner was added there.
		assertEquals(banner, LuaTesting.find(banner, "Ad"));
		LuaTesting.assertHidesAndShows(host, banner);
		banner.performClick();
		host.run(50);
		assertTrue(LuaTesting.logged(host).endsWith("banner:clicked\n"));
	}

	@Test
	public void mytargetEmptyOrZeroSlot() {
		// An empty slot makes load_interstitial return false with no event, while slot '0' gives
		// noads for both the video and the banner.
		Host host = startAds("mytarget", "MyTargetEvent", "log('empty', ads.load_interstitial(''))\nads.load_video('0')\n"
				+ "ads.load_banner('0')\n");
		assertEquals("empty:false\nrewardedVideo:noads\nbanner:noads\n", LuaTesting.logged(host));
		assertNull(LuaTesting.find(host.activity().getOverlayView(), "Ad"));
		String out = LuaTesting.printed(() -> startAds("mytarget", "x", "ads.SetDebugMode(true)\nads.init()"));
		assertTrue(out, out.contains("init"));
	}

	@Test
	public void dorlebexInterstitialVideoAndLogging() {
		Host host = startAds("dorlebex", "DorlebexEvent", "ads.init('pub', 'token')\nads.setLoggingEnabled(true)\n"
				+ "ads.load_interstitial()\nads.load_video()\n");
		// setLoggingEnabled, called after init, reaches the SDK's own logging flag.
		assertTrue(DorlebexSDK.isLoggingEnabled());
		String log = then(host, "log('loaded', ads.is_interstitial_loaded(), ads.is_video_loaded())\n"
				+ "ads.show_interstitial()\nads.show_video()\n");
		// Dorlebex reports displayed, started and reward rather than the opened and show_video
		// statuses the other plugins use.
		assertEquals("interstitial:loaded\nrewardedVideo:loaded\nloaded:true:true\ninterstitial:displayed\n"
				+ "rewardedVideo:displayed\nrewardedVideo:started\ninterstitial:closed\nrewardedVideo:reward\n"
				+ "rewardedVideo:closed\n", log);
	}

	@Test
	public void dorlebexWithoutPublisherHasNoOffers() {
		// With an empty publisher the load adds no loaded event, and is_interstitial_loaded
		// returns false.
		Host host = startAds("dorlebex", "DorlebexEvent", "ads.init('', '')\nads.load_interstitial()\n");
		String log = then(host, "log('loaded', ads.is_interstitial_loaded())\n");
		assertTrue(log, log.endsWith("loaded:false\n"));
		assertFalse(log, log.contains("interstitial:loaded"));
	}

	@Test
	public void dorlebexPanelLoadsShowsExpandedAndHides() {
		// load_panel('top', 'center') leaves the panel with TOP as its only gravity.
		// show_panel(true) expands it and makes it visible, and hide_panel collapses it and sets
		// it to GONE.
		Host host = startAds("dorlebex", "DorlebexEvent", "ads.init('pub', 'token')\nads.load_panel('top', 'center')\n");
		PanelView panel = (PanelView) overlayChild(host);
		assertEquals(Gravity.TOP, gravity(panel));
		host.exec("ads.show_panel(true)");
		assertTrue(panel.getIsPanelViewExpanded());
		assertEquals(View.VISIBLE, panel.getVisibility());
		host.exec("ads.hide_panel()");
		assertFalse(panel.getIsPanelViewExpanded());
		assertEquals(View.GONE, panel.getVisibility());
	}
}
