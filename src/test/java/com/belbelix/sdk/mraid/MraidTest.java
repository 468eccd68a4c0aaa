/*
 * Drives the MRAID screen end to end. A receiver built with the test listener records show, hide
 * and click as text, and the screen is started from an intent carrying HTML. The JavaScript bridge
 * is reached through the web view's shadow. Each test compares the recorded call order and checks
 * whether any activity is left on top.
 */
package com.belbelix.sdk.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.ansca.corona.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MraidTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds each listener call in order, separated by spaces, so one string comparison checks both
	 * which calls arrived and in what order.
	 */
	private final StringBuilder calls = new StringBuilder();
	private final MRAIDBroadcastReceiver.Listener listener = new MRAIDBroadcastReceiver.Listener() {
		public void mraidInterstitialShow() {
			calls.append("show ");
		}

		public void mraidInterstitialHide() {
			calls.append("hide ");
		}

		public void mraidInterstitialClick() {
			calls.append("click ");
		}
	};

	/**
	 * Starts the screen with the given HTML from the application and runs the host long enough for
	 * it to appear, returning the host that run gives back.
	 */
	private Host open(String html) {
		Host host = Host.lua("");
		app.startActivity(MraidActivity.buildIntent(app, html));
		return host.run(200);
	}

	/**
	 * Takes the MRAIDView as the first child of the content frame, then the object its web view
	 * exposes to JavaScript under BRIDGE_NAME; calling its methods does what page script calling
	 * the bridge would.
	 */
	private static MRAIDView.Bridge bridge(Activity screen) {
		MRAIDView view = (MRAIDView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (MRAIDView.Bridge) shadowOf(view.getWebView()).getJavascriptInterface(MRAIDView.BRIDGE_NAME);
	}

	@Test
	public void theScreenShowsTheHtmlAndReportsShowThenCloseAsHide() {
		new MRAIDBroadcastReceiver(app, listener);
		Host host = open("<p>ad</p>");
		MRAIDView view = (MRAIDView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
		// The loaded data only has to end with the given HTML, so markup placed before it is
		// allowed.
		assertTrue(shadowOf(view.getWebView()).getLastLoadDataWithBaseURL().data.endsWith("<p>ad</p>"));
		assertEquals("show ", calls.toString());
		bridge(host.top()).close();
		host.run(100);
		assertEquals("show hide ", calls.toString());
		assertNull(host.top());
	}

	@Test
	public void backReportsHide() {
		new MRAIDBroadcastReceiver(app, listener);
		Host host = open("<p>ad</p>");
		host.top().onBackPressed();
		host.run(100);
		assertEquals("show hide ", calls.toString());
		assertNull(host.top());
	}

	@Test
	public void openingAUrlReportsAClickAndHandsTheUrlToTheBrowser() {
		new MRAIDBroadcastReceiver(app, listener);
		Host host = open("<p>ad</p>");
		bridge(host.top()).open("https://example.com/offer");
		host.run(200);
		assertEquals("show click ", calls.toString());
		// The URL must leave as a VIEW intent, and it is the first intent the host records as
		// opened.
		assertEquals("https://example.com/offer", host.opened().get(0).getDataString());
		assertEquals(Intent.ACTION_VIEW, host.opened().get(0).getAction());
		assertNull("the popup closes, and with it the screen", host.top());
	}

	@Test
	public void withoutHtmlTheScreenClosesAndReportsHide() {
		new MRAIDBroadcastReceiver(app, listener);
		Host host = Host.lua("");
		// Started with no HTML, the screen must report hide without any show and then close.
		app.startActivity(new Intent(app, MraidActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.run(200);
		assertEquals("hide ", calls.toString());
		assertNull(host.top());
	}

	@Test
	public void unregisterStopsTheCalls() {
		// Unregistering before the screen opens must silence every later call, show included.
		new MRAIDBroadcastReceiver(app, listener).unregister();
		Host host = open("<p>ad</p>");
		host.top().onBackPressed();
		host.run(100);
		assertEquals("", calls.toString());
	}
}
