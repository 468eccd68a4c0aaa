/*
 * Stand-in of the belbelix SDK's VAST part (not in this repository): a parsed VAST document. It
 * reads each InLine ad (impressions, extensions, the linear creative's media files with their
 * delivery, click-through, tracking events and icons, and the companion ads); a Wrapper would
 * need the network, so its ad is passed over.
 */
package com.belbelix.sdk.vast.domain;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class Vast {
	public final String version;
	public final List<Ad> ads;
	private final List<MediaFile> mediaFiles;

	private Vast(String version, List<Ad> ads, List<MediaFile> mediaFiles) {
		this.version = version;
		this.ads = ads;
		this.mediaFiles = mediaFiles;
	}

	/** Parses a VAST document: not XML is a parse error, XML whose root is not VAST a schema error. */
	public static Vast process(String xml) throws VastParseException, VastSchemaException, IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler() {
				@Override
				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			document = builder.parse(new InputSource(new StringReader(xml)));
		} catch (SAXException | ParserConfigurationException e) {
			throw new VastParseException("Not a well-formed XML document: " + e.getMessage(), e);
		}
		Element root = document.getDocumentElement();
		if (!"VAST".equals(root.getTagName())) {
			throw new VastSchemaException("The root element is <" + root.getTagName() + ">, not <VAST>");
		}
		List<Ad> ads = new ArrayList<>();
		List<MediaFile> mediaFiles = new ArrayList<>();
		for (Element adElement : children(root, "Ad")) {
			Element inLine = child(adElement, "InLine");
			if (inLine != null) {
				readInLine(inLine, ads, mediaFiles);
			}
		}
		return new Vast(root.getAttribute("version"), ads, mediaFiles);
	}

	private static void readInLine(Element inLine, List<Ad> ads, List<MediaFile> mediaFiles) throws VastSchemaException {
		List<Impression> impressions = new ArrayList<>();
		for (Element impression : children(inLine, "Impression")) {
			if (!text(impression).isEmpty()) {
				impressions.add(new Impression(text(impression)));
			}
		}
		List<Extension> extensions = new ArrayList<>();
		for (Element extension : children(child(inLine, "Extensions"), "Extension")) {
			extensions.add(new Extension(extension.getAttribute("type"), text(extension)));
		}
		Element creatives = child(inLine, "Creatives");
		List<Companion> companions = new ArrayList<>();
		for (Element creative : children(creatives, "Creative")) {
			for (Element companion : children(child(creative, "CompanionAds"), "Companion")) {
				companions.add(readCompanion(companion));
			}
		}
		Element linear = null;
		for (Element creative : children(creatives, "Creative")) {
			linear = linear != null ? linear : child(creative, "Linear");
		}
		List<TrackingUrl> trackings = linear == null ? new ArrayList<TrackingUrl>() : trackings(linear);
		TrackingUrl start = null;
		List<TrackingUrl> creativeViews = new ArrayList<>();
		for (TrackingUrl tracking : trackings) {
			if ("start".equals(tracking.event) && start == null) {
				start = tracking;
			} else if ("creativeView".equals(tracking.event)) {
				creativeViews.add(tracking);
			}
		}
		Ad ad = new Ad(new ImpressionList(impressions), new CreativeViewTrackings(start, creativeViews), extensions,
				companions);
		ads.add(ad);
		if (linear == null) {
			return;
		}
		Element videoClicks = child(linear, "VideoClicks");
		String clickThrough = videoClicks == null || child(videoClicks, "ClickThrough") == null ? null
				: text(child(videoClicks, "ClickThrough"));
		List<Icon> icons = new ArrayList<>();
		for (Element icon : children(child(linear, "Icons"), "Icon")) {
			icons.add(readIcon(icon));
		}
		for (Element mediaFile : children(child(linear, "MediaFiles"), "MediaFile")) {
			String delivery = mediaFile.getAttribute("delivery");
			if (!delivery.equals("progressive") && !delivery.equals("streaming")) {
				throw new VastSchemaException("A MediaFile's delivery is \"" + delivery + "\"");
			}
			mediaFiles.add(new MediaFile(text(mediaFile),
					delivery.equals("streaming") ? MediaFile.Delivery.STREAMING : MediaFile.Delivery.PROGRESSIVE,
					mediaFile.getAttribute("type"), number(mediaFile, "width"), number(mediaFile, "height"),
					number(mediaFile, "bitrate"), ad, clickThrough, icons));
		}
	}

	private static Companion readCompanion(Element companion) {
		List<String> creativeViews = new ArrayList<>();
		List<String> others = new ArrayList<>();
		for (TrackingUrl tracking : trackings(companion)) {
			("creativeView".equals(tracking.event) ? creativeViews : others).add(tracking.url);
		}
		return new Companion(number(companion, "width"), number(companion, "height"), resource(companion),
				childText(companion, "CompanionClickThrough"), texts(companion, "CompanionClickTracking"),
				creativeViews, others);
	}

	private static Icon readIcon(Element icon) {
		Element clicks = child(icon, "IconClicks");
		return new Icon(icon.getAttribute("program"), number(icon, "width"), number(icon, "height"), resource(icon),
				clicks == null ? null : childText(clicks, "IconClickThrough"),
				clicks == null ? new ArrayList<String>() : texts(clicks, "IconClickTracking"), texts(icon, "IconViewTracking"));
	}

	/** The best playable media file under the picker, or the first one without a picker. */
	public MediaFile pickMediaFile(MediaFiles.Picker picker) {
		List<MediaFile> candidates = new ArrayList<>();
		for (MediaFile mediaFile : mediaFiles) {
			if (picker == null || picker.isSupported(mediaFile)) {
				candidates.add(mediaFile);
			}
		}
		if (picker != null) {
			Collections.sort(candidates, picker);
		}
		return candidates.isEmpty() ? null : candidates.get(0);
	}

	/** A companion of any ad, for a document without a playable media file. */
	public Companion pickCompanion(Companion.Picker picker) {
		List<Companion> companions = new ArrayList<>();
		for (Ad ad : ads) {
			companions.addAll(ad.companions);
		}
		return Companion.pick(companions, picker);
	}

	private static List<TrackingUrl> trackings(Element parent) {
		List<TrackingUrl> trackings = new ArrayList<>();
		for (Element tracking : children(child(parent, "TrackingEvents"), "Tracking")) {
			if (!text(tracking).isEmpty()) {
				trackings.add(new TrackingUrl(tracking.getAttribute("event"), text(tracking)));
			}
		}
		return trackings;
	}

	private static String resource(Element parent) {
		for (String name : new String[] {"StaticResource", "IFrameResource", "HTMLResource"}) {
			if (child(parent, name) != null) {
				return text(child(parent, name));
			}
		}
		return null;
	}

	private static int number(Element element, String attribute) {
		try {
			return Integer.parseInt(element.getAttribute(attribute).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<>();
		if (parent != null) {
			for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
					found.add((Element) node);
				}
			}
		}
		return found;
	}

	private static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String childText(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : text(child);
	}

	private static List<String> texts(Element parent, String name) {
		List<String> texts = new ArrayList<>();
		for (Element element : children(parent, name)) {
			if (!text(element).isEmpty()) {
				texts.add(text(element));
			}
		}
		return texts;
	}

	private static String text(Element element) {
		return element.getTextContent().trim();
	}
}
