/*
 * Plays a five-second linear VAST ad through VASTPlayer and records each listener callback as
 * text, so assertions check both which events came and in what order. A player must reach ready
 * before play. The tests then find the VASTActivity's VastView and its Close and Learn more views
 * by their text, along with the web intents the host records. Robolectric's media player shadow
 * lets one test make the media file fail to open.
 */
package com.belbelix.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ansca.corona.Host;
import com.ansca.corona.LuaTesting;
import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.widget.VastMediaPlayer;
import com.belbelix.sdk.vast.widget.VastView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VastTest {
	/**
	 * One InLine ad with an impression, a five-second duration, a click-through and a single
	 * progressive mp4, which is a media file the picker accepts.
	 */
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

	/**
	 * Builds a player on the host's activity, hands it the document and runs the host until the
	 * last recorded call is ready, so the caller can play right away.
	 */
	private VASTPlayer prepared(Host host) {
		VASTPlayer player = new VASTPlayer(host.activity(), true, listener);
		player.prepareVastModel(LINEAR);
		host.runUntil(() -> calls.toString().endsWith("ready "));
		return player;
	}

	@Test
	public void preparingReportsReadyOrTheParseOrSchemaError() {
		Host host = Host.lua("");
		// Playing before any document is prepared must report ERROR_VIDEO_OPEN_OR_READ, the first
		// entry the final assertion expects.
		new VASTPlayer(host.activity(), true, listener).play();
		// Text that is not XML fails as a parse error; the HTML below is well-formed XML but not
		// VAST, so it fails schema validation instead.
		new VASTPlayer(host.activity(), true, listener).prepareVastModel("not a document");
		host.runUntil(() -> calls.toString().endsWith("error" + VASTPlayer.ERROR_XML_PARSE + " "));
		new VASTPlayer(host.activity(), true, listener).prepareVastModel("<html><body/></html>");
		host.runUntil(() -> calls.toString().endsWith("error" + VASTPlayer.ERROR_SCHEMA_VALIDATION + " "));
		prepared(host);
		assertEquals("error" + VASTPlayer.ERROR_VIDEO_OPEN_OR_READ + " error" + VASTPlayer.ERROR_XML_PARSE + " error"
				+ VASTPlayer.ERROR_SCHEMA_VALIDATION + " ready ", calls.toString());
	}

	private static VastView vastView(Host host) {
		return (VastView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void playShowsTheVideoToTheEndAndCloses() {
		Host host = Host.lua("");
		VASTPlayer player = prepared(host);
		player.play();
		host.run(1000);
		assertTrue(host.top() instanceof VASTActivity);
		assertNotNull(LuaTesting.find(host.top().getWindow().getDecorView(), "Close"));
		assertTrue(((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0) instanceof VastView);
		host.top().onBackPressed();
		host.run(100);
		assertTrue("back before the end does nothing", host.top() instanceof VASTActivity);
		// Running past the media length ends playback with complete only; dismiss and close come
		// when Close is clicked, and dismiss comes first.
		host.run(Host.MEDIA_MS);
		assertEquals("ready show complete ", calls.toString());
		LuaTesting.find(host.top().getWindow().getDecorView(), "Close").performClick();
		host.run(100);
		assertEquals("ready show complete dismiss close ", calls.toString());
		assertNull(host.top());
		// After destroy, the player must not react to a broadcast on its events action, not even a
		// completion message.
		player.destroy();
		LocalBroadcastManager.getInstance(host.activity()).sendBroadcast(
				new Intent(VASTPlayer.VAST_PLAYER_EVENTS).putExtra("message", "video_completed"));
		host.run(100);
		assertEquals("a destroyed player hears no more", "ready show complete dismiss close ", calls.toString());
	}

	@Test
	public void aSurfaceMadeAgainReplacesAndReleasesThePlayer() {
		Host host = Host.lua("");
		prepared(host).play();
		host.run(1000);
		VastView view = vastView(host);
		// Reflection reads private fields: the first media player, and the surface view whose fake
		// holder is used to destroy and recreate the surface.
		VastMediaPlayer first = ReflectionHelpers.getField(view, "mediaPlayer");
		SurfaceHolder holder = shadowOf((SurfaceView) ReflectionHelpers.getField(view, "surfaceView")).getFakeSurfaceHolder();
		view.surfaceDestroyed(holder);
		view.surfaceCreated(holder);
		// Recreating the surface must put the old player in END, and playback through its
		// replacement still completes exactly once.
		assertEquals(VastMediaPlayer.State.END, ReflectionHelpers.getField(first, "state"));
		host.run(Host.MEDIA_MS + 500);
		assertEquals("ready show complete ", calls.toString());
	}

	@Test
	public void anUnreachableMediaFileFailsAndCloses() {
		Host host = Host.lua("");
		// Registering an IOException for this media URI makes the shadow media player fail on it,
		// so the run ends with dismiss, close and ERROR_VIDEO_PLAYBACK, and no complete.
		ShadowMediaPlayer.addException(DataSource.toDataSource(host.activity(), Uri.parse("https://cdn.example/ad.mp4")),
				new IOException("unreachable"));
		prepared(host).play();
		host.run(1000);
		assertEquals("ready show dismiss close error" + VASTPlayer.ERROR_VIDEO_PLAYBACK + " ", calls.toString());
		assertNull(host.top());
	}

	@Test
	public void aClickOpensTheClickThrough() {
		Host host = Host.lua("");
		prepared(host).play();
		host.run(1000);
		// The click reports click and opens the document's ClickThrough as the first intent the
		// host records.
		LuaTesting.find(host.top().getWindow().getDecorView(), "Learn more").performClick();
		host.run(100);
		assertEquals("ready show click ", calls.toString());
		assertEquals("https://example.com/landing", host.opened().get(0).getDataString());
	}
}
