/*
 * Drives the three ad pools directly on a bare Robolectric activity, with no Corona runtime. Reuse
 * is checked by object identity: the same object back means the pool kept its ad, a different one
 * means it made a new ad.
 */
package com.belbelix.sdk;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import com.belbelix.sdk.banner.BannerAdPool;
import com.belbelix.sdk.interstitial.InterstitialAdPool;
import com.belbelix.sdk.mediation.BannerSize;
import com.belbelix.sdk.video.VideoAdPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pools' rules: an ad unit id is required, banners come in three sizes, ads are reused by id. */
@RunWith(RobolectricTestRunner.class)
public class AdPoolsTest {
	/**
	 * JUnit builds a fresh instance for each test, so each test gets its own activity and
	 * container; every banner load below shares this container.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout container = new FrameLayout(activity);

	@Test(expected = IllegalArgumentException.class)
	public void anEmptyAdUnitIdIsRefused() {
		InterstitialAdPool.load(activity, "");
	}

	@Test(expected = IllegalArgumentException.class)
	public void anUnsupportedBannerSizeIsRefused() {
		BannerAdPool.load(activity, "unit", container, BannerSize.BANNER_SIZE_468x60);
	}

	@Test
	public void theSameAdUnitReusesItsAdWhileItsParametersMatch() {
		// load and loadAndShow return the same object for one id, so showing does not make a
		// second ad.
		assertSame(InterstitialAdPool.load(activity, "i"), InterstitialAdPool.loadAndShow(activity, "i"));
		assertSame(VideoAdPool.load(activity, "v", true, null), VideoAdPool.load(activity, "v", true, null));
		// Changing only the boolean argument for an id gives a different object, so that flag is
		// part of what must match.
		assertNotSame(VideoAdPool.load(activity, "w", true, null), VideoAdPool.load(activity, "w", false, null));
		assertSame(BannerAdPool.load(activity, "b", container, BannerSize.BANNER_SIZE_320x50),
				BannerAdPool.load(activity, "b", container, BannerSize.BANNER_SIZE_320x50));
		// Likewise a different size for the same id gives a new banner.
		assertNotSame(BannerAdPool.load(activity, "c", container, BannerSize.BANNER_SIZE_320x50),
				BannerAdPool.load(activity, "c", container, BannerSize.BANNER_SIZE_728x90));
	}
}
