/*
 * Stand-in for the SafeDK runtime (monitoring SDK): follows the streams of ad requests. This
 * stand-in inspects no creatives, so the stream comes back as it was given.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import java.io.InputStream;
import java.io.OutputStream;

public class CreativeInfoManager {
	public static InputStream followInputStreamIfNeeded(String sdk, String url, InputStream stream) {
		return stream;
	}

	public static OutputStream followOutputStreamIfNeeded(String sdk, String url, OutputStream stream) {
		return stream;
	}
}
