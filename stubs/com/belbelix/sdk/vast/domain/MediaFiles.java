/* Stand-in of the belbelix SDK's VAST part (not in this repository): choosing among media files. */
package com.belbelix.sdk.vast.domain;

import java.util.Comparator;

public class MediaFiles {
	/** Which media files can play, and which is better: the smaller one under compare. */
	public interface Picker extends Comparator<MediaFile> {
		boolean isSupported(MediaFile mediaFile);
	}
}
