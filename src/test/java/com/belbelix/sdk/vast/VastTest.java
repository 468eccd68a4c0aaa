package com.belbelix.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.widget.VastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastTest {
	static final String LINEAR = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Impression>https://t.example/imp</Impression>"
			+ "<Creatives><Creative><Linear><Duration>00:00:05</Duration>"
			+ "<VideoClicks><ClickThrough>https://example.com/landing</ClickThrough></VideoClicks>"
			+ "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
			+ "https://cdn.example/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

	private final StringBuilder calls = new StringBuilder();
	private final VASTPlayer.VASTPlayerListener listener = new VASTPlayer.VASTPlayerListener() {
		public void vastReady() {
			calls.append("ready ");
		}

		public void vastError(int error) {
			calls.append("error").append(error).append(' ');
		}

		public void vastShow() {
			calls.append("show ");
		}

		public void vastComplete() {
			calls.append("complete ");
		}

		public void vastClick() {
			calls.append("click ");
		}

		public void vastClose() {
			calls.append("close ");
		}

		public void vastDismiss() {
			calls.append("dismiss ");
		}
	};

	private VASTPlayer prepared(Host host) {
		VASTPlayer player = new VASTPlayer(host.activity(), true, listener);
		player.prepareVastModel(LINEAR);
		host.runUntil(() -> calls.toString().endsWith("ready "));
		return player;
	}

	@Test
	public void preparingReportsReadyOrTheParseOrSchemaError() {
		Host host = Host.lua("");
		new VASTPlayer(host.activity(), true, listener).play();
		new VASTPlayer(host.activity(), true, listener).prepareVastModel("not a document");
		host.runUntil(() -> calls.toString().endsWith("error" + VASTPlayer.ERROR_XML_PARSE + " "));
		new VASTPlayer(host.activity(), true, listener).prepareVastModel("<html><body/></html>");
		host.runUntil(() -> calls.toString().endsWith("error" + VASTPlayer.ERROR_SCHEMA_VALIDATION + " "));
		prepared(host);
		assertEquals("error" + VASTPlayer.ERROR_VIDEO_OPEN_OR_READ + " error" + VASTPlayer.ERROR_XML_PARSE + " error"
				+ VASTPlayer.ERROR_SCHEMA_VALIDATION + " ready ", calls.toString());
	}

	@Test
	public void playShowsTheVideoToTheEndAndCloses() {
		Host host = Host.lua("");
		prepared(host).play();
		host.run(1000);
		assertTrue(host.top() instanceof VASTActivity);
		assertNotNull(LuaTesting.find(host.top().getWindow().getDecorView(), "Close"));
		assertTrue(((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0) instanceof VastView);
		host.top().onBackPressed();
		host.run(100);
		assertTrue("back before the end does nothing", host.top() instanceof VASTActivity);
		host.run(Host.MEDIA_MS);
		assertEquals("ready show complete ", calls.toString());
		LuaTesting.find(host.top().getWindow().getDecorView(), "Close").performClick();
		host.run(100);
		assertEquals("ready show complete dismiss close ", calls.toString());
		assertNull(host.top());
	}

	@Test
	public void aClickOpensTheClickThrough() {
		Host host = Host.lua("");
		prepared(host).play();
		host.run(1000);
		LuaTesting.find(host.top().getWindow().getDecorView(), "Learn more").performClick();
		host.run(100);
		assertEquals("ready show click ", calls.toString());
		assertEquals("https://example.com/landing", host.opened().get(0).getDataString());
	}
}
