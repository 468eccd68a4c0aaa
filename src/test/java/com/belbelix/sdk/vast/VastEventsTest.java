/*
 * Checks two parts of the VAST layer: media-loading events sent as broadcasts reach a subscriber
 * only for its own request URL and only while it is subscribed, and the visibility option clamps
 * its percentage. Delivery does not happen inside the send call, so listener calls land in a
 * thread-safe list that the test polls.
 */
package com.belbelix.sdk.vast;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belbelix.sdk.vast.widget.tracking.VastVisibilityOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VastEventsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> heard = new CopyOnWriteArrayList<>();

	/**
	 * Polls every 10 ms for at most 200 rounds, about two seconds, and returns early once count
	 * entries are heard; it never fails by itself and leaves the judgement to the assertion that
	 * follows.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 200 && heard.size() < count; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void mediaLoadingEventsReachTheSubscriberForTheirUrlUntilItUnsubscribes() throws InterruptedException {
		VastMediaLoadingEventSubscriber subscriber = new VastMediaLoadingEventSubscriber("https://a/video.mp4");
		subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {
			public void onLoaded(String requestUrl, String cacheUrl) {
				heard.add("loaded " + cacheUrl);
			}

			public void onError(String requestUrl, String errorMsg) {
				heard.add("error " + errorMsg);
			}
		});
		EventManager.getInstance().subscribe(subscriber, VastMediaLoadingEventSubscriber.getEventActions());
		// The event for another URL is sent first and must be ignored, so only the two events for
		// the subscribed URL are heard, in the order they were sent.
		VastMediaLoadingEventSubscriber.sendLoaded(app, "https://b/other.mp4", "file:///other");
		VastMediaLoadingEventSubscriber.sendLoaded(app, "https://a/video.mp4", "file:///cache/video");
		VastMediaLoadingEventSubscriber.sendError(app, "https://a/video.mp4", "disk full");
		waitFor(2);
		assertEquals("[loaded file:///cache/video, error disk full]", heard.toString());
		EventManager.getInstance().unsubscribe(subscriber);
		VastMediaLoadingEventSubscriber.sendError(app, "https://a/video.mp4", "again");
		// After unsubscribing, waiting for a third entry runs the full two seconds and must still
		// end with two.
		waitFor(3);
		assertEquals(2, heard.size());
	}

	@Test
	public void visibilityStaysWithinZeroToAHundredPercent() {
		// Values above 100 clamp to 100 and values below 0 clamp to 0; the default options ask for
		// 50.
		assertEquals(100, new VastVisibilityOptions(150).minVisiblePercent);
		assertEquals(0, new VastVisibilityOptions(-5).minVisiblePercent);
		assertEquals(30, new VastVisibilityOptions(30).minVisiblePercent);
		assertEquals(50, VastVisibilityOptions.getVastVisibilityOptions().minVisiblePercent);
	}
}
