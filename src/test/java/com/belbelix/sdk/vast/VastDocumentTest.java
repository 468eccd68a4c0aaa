/*
 * Parses small VAST 3.0 documents and checks the model built from them. The tests cover which
 * media file is picked and how impressions, tracking events, icons and extensions become numbered
 * tracking entries. They also cover when a companion alone is enough, and when the input yields no
 * model or a schema error. Each case wraps an InLine fragment into a full document, and its
 * trackings are filtered by event code.
 */
package com.belbelix.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Tracking;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastSchemaException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The VAST document's rules, through VastModel.Processor as VASTPlayer uses it. */
@RunWith(RobolectricTestRunner.class)
public class VastDocumentTest {
	/**
	 * Wraps the fragment as the InLine of a single Ad, parses it with Vast.process and prepares
	 * the model with media, icon and companion pickers on the test application; prepare can return
	 * null, and schema errors surface from here as exceptions.
	 */
	private static VastModel model(String inLine) throws Exception {
		Vast vast = Vast.process("<VAST version=\"3.0\"><Ad><InLine>" + inLine + "</InLine></Ad></VAST>");
		return VastModel.Processor.prepare(vast, new MediaPicker(RuntimeEnvironment.getApplication()), new IconPicker(),
				new CompanionAdPicker(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Collects the URLs of every tracking with the given event code in model order, so a single
	 * match prints as a one-element bracketed list.
	 */
	private static List<String> trackings(VastModel model, int event) {
		List<String> urls = new ArrayList<>();
		for (Tracking tracking : model.trackings) {
			if (tracking.event == event) {
				urls.add(tracking.url);
			}
		}
		return urls;
	}

	@Test
	public void thePlayableMediaFileIsPickedProgressiveFirst() throws Exception {
		VastModel model = model("<Creatives><Creative><Linear><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/x-flv\" width=\"640\" height=\"360\">https://a/flash.flv</MediaFile>"
				+ "<MediaFile delivery=\"streaming\" type=\"video/mp4\" width=\"320\" height=\"470\">https://a/stream.mp4</MediaFile>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1920\" height=\"1080\">https://a/big.mp4</MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives>");
		// The flv file is not playable, and the streaming mp4 loses to the progressive mp4 even
		// though it is listed earlier; with no VideoClicks the click-through stays null, and no
		// companion is reported.
		assertEquals("https://a/big.mp4", model.mediaModel.mediaUrl);
		assertNull(model.mediaModel.videoClickThroughUrl);
		assertFalse(model.hasCompanionAd());
	}

	@Test
	public void impressionsTrackingsExtensionsAndIconsBecomeTrackings() throws Exception {
		VastModel model = model("<Impression>https://t/imp1</Impression><Impression> </Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">https://t/start</Tracking>"
				+ "<Tracking event=\"creativeView\">https://t/view</Tracking></TrackingEvents>"
				+ "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\"><StaticResource>https://t/icon.png</StaticResource>"
				+ "<IconClicks><IconClickThrough>https://t/why</IconClickThrough><IconClickTracking>https://t/iconclick</IconClickTracking>"
				+ "</IconClicks><IconViewTracking>https://t/iconview</IconViewTracking></Icon></Icons>"
				+ "<MediaFiles><MediaFile delivery=\"streaming\" type=\"video/mp4\">https://a/v.mp4</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives><Extensions><Extension type=\"progress\">https://t/ext</Extension></Extensions>");
		// In this fragment, codes 1 to 5 hold start, creativeView, impression, icon view and icon
		// click; the blank second Impression adds nothing under code 3, and the extension is filed
		// under the named EXTENSION code.
		assertEquals("[https://t/start]", trackings(model, 1).toString());
		assertEquals("[https://t/view]", trackings(model, 2).toString());
		assertEquals("[https://t/imp1]", trackings(model, 3).toString());
		assertEquals("[https://t/iconview]", trackings(model, 4).toString());
		assertEquals("[https://t/iconclick]", trackings(model, 5).toString());
		assertEquals("[https://t/ext]", trackings(model, Tracking.EXTENSION).toString());
		// The icon's click-through is kept on the icon model, not as a tracking entry.
		assertEquals("https://t/why", model.iconModel.clickThroughUrl);
	}

	@Test
	public void aCompanionAloneMakesAModelAndNothingPlayableMakesNone() throws Exception {
		// The 2000 by 2000 companion is passed over for the 300 by 250 one, and a companion with
		// no linear media still yields a model, whose creativeView tracking is filed under code
		// 19.
		VastModel companionOnly = model("<Creatives><Creative><CompanionAds>"
				+ "<Companion width=\"2000\" height=\"2000\"><StaticResource>https://c/huge.png</StaticResource></Companion>"
				+ "<Companion width=\"300\" height=\"250\"><StaticResource>https://c/box.png</StaticResource>"
				+ "<TrackingEvents><Tracking event=\"creativeView\">https://c/view</Tracking></TrackingEvents>"
				+ "<CompanionClickThrough>https://c/go</CompanionClickThrough></Companion>"
				+ "</CompanionAds></Creative></Creatives>");
		assertFalse(companionOnly.hasVideo());
		assertEquals("https://c/box.png", companionOnly.companionAdModel.resourceUrl);
		assertEquals("[https://c/view]", trackings(companionOnly, 19).toString());
		// An flv as the only media file, with no companion, gives a null model rather than an
		// exception.
		assertNull(model("<Creatives><Creative><Linear><MediaFiles>"
				+ "<MediaFile delivery=\"progressive\" type=\"video/x-flv\">https://a/f.flv</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives>"));
		// A document whose only Ad is a Wrapper parses to an empty list of ads.
		assertTrue(Vast.process("<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI>https://w</VASTAdTagURI></Wrapper></Ad></VAST>")
				.ads.isEmpty());
	}

	@Test(expected = VastSchemaException.class)
	public void anUnknownDeliveryIsASchemaError() throws Exception {
		// An unrecognised delivery value makes preparation throw VastSchemaException instead of
		// skipping the file.
		model("<Creatives><Creative><Linear><MediaFiles><MediaFile delivery=\"teleport\" type=\"video/mp4\">"
				+ "https://a/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>");
	}
}
