/* Stand-in of the belbelix SDK (not in this repository): video ads kept by ad unit id, for the same activity and close button. */
package com.belbelix.sdk.video;

import com.belbelix.sdk.base.AdCache;

public class VideoAdCache extends AdCache<VideoAdWrapper, VideoAdFactory> {
}
