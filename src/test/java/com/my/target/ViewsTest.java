/*
 * Lays out and draws each view with native graphics so that pixel colours are real, then checks
 * sizes, colours and clicks. The helpers force a fresh measure and layout at the given specs and
 * render the result into an ARGB bitmap. Tests set the disabled property only after their on-state
 * checks, and the property is cleared after every test.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.target.core.ui.views.AdView;
import com.my.target.core.ui.views.BorderedTextView;
import com.my.target.core.ui.views.FSImageView;
import com.my.target.core.ui.views.FitBitmapImageView;
import com.my.target.core.ui.views.FramedCacheImageView;
import com.my.target.core.ui.views.PageDotsView;
import com.my.target.core.ui.views.TextViewWithAgeView;
import com.my.target.core.ui.views.chrome.BannerWebView;
import com.my.target.core.ui.views.chrome.CustomWebView;
import com.my.target.core.ui.views.controls.AdInfoButton;
import com.my.target.core.ui.views.controls.IconButton;
import com.my.target.core.ui.views.fsslider.FSSliderAppwallImageView;
import com.my.target.core.ui.views.video.VideoProgressWheel;
import com.my.target.core.ui.views.video.VideoSeekBar;
import com.my.target.nativeads.models.ImageData;
import com.my.target.nativeads.views.StarsRatingView;
import com.safedk.android.internal.SafeDKSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The myTarget views offered to callers: each laid out and drawn, and what it does while its SDK is off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	/**
	 * Every view is built on this resumed activity, whose resources and display density feed the
	 * sizes checked below.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@After
	public void enableAll() {
		System.clearProperty(SafeDKSettings.DISABLED_PROPERTY);
	}

	/**
	 * Names the package in the disabled property; views checked afterwards are expected to show
	 * zero size, no children or no action.
	 */
	private static void disableMyTarget() {
		System.setProperty(SafeDKSettings.DISABLED_PROPERTY, "com.my.target");
	}

	/**
	 * forceLayout clears the cached measurement, so a second call with other specs measures again;
	 * the view is then placed at the origin at its measured size, which gives draw its width and
	 * height.
	 */
	private static void layout(View view, int widthSpec, int heightSpec) {
		view.forceLayout();
		view.measure(widthSpec, heightSpec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/**
	 * Packs the size with the EXACTLY mode, so the view must take exactly that size.
	 */
	private static int exactly(int size) {
		return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
	}

	/**
	 * Packs the size with the AT_MOST mode, so the view may choose any size up to it.
	 */
	private static int atMost(int size) {
		return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
	}

	/**
	 * Renders the view into a bitmap of its laid-out size; a view with zero width or height still
	 * gets a 1 by 1 bitmap, because createBitmap rejects a zero dimension.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A bitmap of one colour, so a pixel read anywhere shows which image a view is displaying.
	 */
	private static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	@Test
	public void starsAreFilledUpToTheRating() {
		StarsRatingView stars = new StarsRatingView(activity);
		stars.setRating(2.0);
		layout(stars, atMost(500), exactly(20));
		// Under a 500 limit and a height of 20 the stars take 100 wide; the pixels at x 10 and 30
		// lie within the rating of 2 and are filled, while x 50 lies past it and is grey.
		assertEquals(100, stars.getMeasuredWidth());
		Bitmap bitmap = draw(stars);
		assertEquals(0xffffb400, bitmap.getPixel(10, 10));
		assertEquals(0xffffb400, bitmap.getPixel(30, 10));
		assertEquals(0xffcccccc, bitmap.getPixel(50, 10));
	}

	@Test
	public void pageDotsMarkTheActiveDot() {
		PageDotsView dots = new PageDotsView(activity);
		dots.initDots(3, Color.GRAY, Color.RED);
		// selectDot(2) picks the third dot by zero-based index; the pixel at 6,6 is read from each
		// dot's own bitmap.
		dots.selectDot(2);
		assertEquals(3, dots.getChildCount());
		assertEquals(Color.GRAY, ((BitmapDrawable) ((ImageView) dots.getChildAt(0)).getDrawable()).getBitmap().getPixel(6, 6));
		assertEquals(Color.RED, ((BitmapDrawable) ((ImageView) dots.getChildAt(2)).getDrawable()).getBitmap().getPixel(6, 6));
		disableMyTarget();
		// Built after the package is off, the dots view adds no children even when told to make
		// three, and it measures 0 wide.
		PageDotsView off = new PageDotsView(activity);
		off.initDots(3, Color.GRAY, Color.RED);
		layout(off, atMost(300), atMost(50));
		assertEquals(0, off.getChildCount());
		assertEquals(0, off.getMeasuredWidth());
	}

	@Test
	public void theProgressWheelAndSeekBarShowTheirValue() {
		VideoSeekBar seekBar = new VideoSeekBar(activity);
		seekBar.setMax(100);
		seekBar.setProgress(25);
		layout(seekBar, exactly(200), atMost(100));
		// Under a height limit of 100 the seek bar keeps 20; at 25 of 100 over a width of 200, x
		// 40 lies in the filled quarter from 0 to 50 and x 160 does not.
		assertEquals(20, seekBar.getMeasuredHeight());
		Bitmap bar = draw(seekBar);
		assertEquals(0xff00abf2, bar.getPixel(40, 10));
		assertTrue(bar.getPixel(160, 10) != 0xff00abf2);

		VideoProgressWheel wheel = new VideoProgressWheel(activity);
		wheel.setMax(10);
		wheel.setProgress(5);
		wheel.setDigit(5);
		layout(wheel, atMost(500), atMost(500));
		// The wheel measures 26 wide despite the 500 limit, which puts its centre at 13,13, where
		// the drawing must not be transparent.
		assertEquals(26, wheel.getMeasuredWidth());
		Bitmap drawn = draw(wheel);
		assertTrue(Color.alpha(drawn.getPixel(13, 13)) > 0);
	}

	@Test
	public void theBorderedTextAndItsAgeLabel() {
		BorderedTextView bordered = new BorderedTextView(activity);
		bordered.setText("Hi");
		bordered.setBorder(4, Color.RED);
		layout(bordered, atMost(300), atMost(100));
		TextView plain = new TextView(activity);
		plain.setText("Hi");
		layout(plain, atMost(300), atMost(100));
		// A border of 4 adds exactly 4 to the width of a plain TextView with the same text, and
		// the rightmost column at mid-height is drawn in the border colour.
		assertEquals(plain.getMeasuredWidth() + 4, bordered.getMeasuredWidth());
		assertEquals(Color.RED, draw(bordered).getPixel(bordered.getWidth() - 1, bordered.getHeight() / 2));

		TextViewWithAgeView age = new TextViewWithAgeView(activity);
		age.getTextView().setText("Some game");
		age.getBorderedTextView().setText("12+");
		layout(age, atMost(400), atMost(100));
		// With room to spare, the age label sits to the right of the title.
		assertTrue(age.getBorderedTextView().getLeft() >= age.getTextView().getRight());
		age.getTextView().setText("A much longer game title");
		TextViewWithAgeView wide = new TextViewWithAgeView(activity);
		wide.getTextView().setText("A much longer game title");
		wide.getBorderedTextView().setText("12+");
		// Each layout is done twice so that the result checked is the one a repeated pass settles
		// on.
		for (int pass = 0; pass < 2; pass++) {
			layout(age, atMost(150), atMost(100));
		}
		assertTrue("a narrow row shortens the text", age.getTextView().getWidth() < 150 - age.getBorderedTextView().getWidth());
		// Laid out again at 1000, the row that was narrow must give its title the same width as a
		// row that was never narrow, so nothing is kept from the narrow pass.
		for (int pass = 0; pass < 2; pass++) {
			layout(age, atMost(1000), atMost(100));
			layout(wide, atMost(1000), atMost(100));
		}
		assertEquals("a row once narrow is laid out anew when wide", wide.getTextView().getWidth(), age.getTextView().getWidth());
		disableMyTarget();
		// A new age row built after the package is off must hold no title text.
		assertTrue(new TextViewWithAgeView(activity).getTextView().getText().length() == 0);
	}

	@Test
	public void theIconButtonDrawsItsBitmapAndClicks() {
		IconButton button = new IconButton(activity);
		button.setBitmap(solid(20, 20, Color.GREEN), false);
		layout(button, atMost(300), atMost(300));
		// Padding is 10 dp rounded to pixels; at density 1 that is 10, so the 20 pixel bitmap
		// gives a button 40 wide, and the pixel at 20,20 is the bitmap's centre.
		int padding = (int) (10f * activity.getResources().getDisplayMetrics().density + .5f);
		assertEquals(20 + 2 * padding, button.getMeasuredWidth());
		assertEquals(Color.GREEN, draw(button).getPixel(padding + 10, padding + 10));
		boolean[] clicked = new boolean[1];
		button.setOnClickListener(v -> clicked[0] = true);
		long now = SystemClock.uptimeMillis();
		// A down then an up at the same point inside the button make a tap, which must reach the
		// click listener.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(clicked[0]);
	}

	@Test
	public void bitmapsAreFittedAndFramed() {
		FitBitmapImageView fit = new FitBitmapImageView(activity);
		ImageData image = new ImageData("https://img/1.png", 200, 100);
		image.setBitmap(solid(200, 100, Color.BLUE));
		fit.setImageData(image);
		// A 200 by 100 image under a 100 by 100 limit keeps its 2:1 ratio, giving 100 by 50.
		layout(fit, atMost(100), atMost(100));
		assertEquals(100, fit.getMeasuredWidth());
		assertEquals(50, fit.getMeasuredHeight());

		FramedCacheImageView framed = new FramedCacheImageView(activity);
		Bitmap bitmap = solid(10, 10, Color.YELLOW);
		framed.setImageBitmap(bitmap);
		// The framed view shows the given bitmap in its first child, as the very same instance.
		assertSame(bitmap, ((BitmapDrawable) ((ImageView) framed.getChildAt(0)).getDrawable()).getBitmap());

		FSImageView fullscreen = new FSImageView(activity);
		// Given a 40 by 20 landscape and a 20 by 40 portrait bitmap, a 320 by 470 portrait layout
		// must show the portrait one, read back by its cyan pixel.
		fullscreen.setImages(solid(40, 20, Color.RED), solid(20, 40, Color.CYAN), null);
		layout(fullscreen, exactly(320), exactly(470));
		assertEquals(Color.CYAN, ((BitmapDrawable) fullscreen.getMainImageView().getDrawable()).getBitmap().getPixel(1, 1));

		FSSliderAppwallImageView slide = new FSSliderAppwallImageView(activity, Color.WHITE);
		slide.setImage(solid(100, 50, Color.MAGENTA));
		// A pass at width 0 comes before the real one, so the check also covers measuring again
		// after a zero width; at 216 the child holding the 100 by 50 image is scaled to 200 by
		// 100.
		layout(slide, exactly(0), exactly(300));
		layout(slide, exactly(216), exactly(300));
		assertEquals(200, slide.getChildAt(0).getMeasuredWidth());
		assertEquals(100, slide.getChildAt(0).getMeasuredHeight());
	}

	@Test
	public void whileMyTargetIsOffTheViewsTakeNoSpace() {
		disableMyTarget();
		// Every view built after the package is off, the banner web view included, must measure
		// zero in both directions; the sum is 0 only if both are, since measured sizes are not
		// negative.
		View[] views = {new StarsRatingView(activity), new BorderedTextView(activity), new VideoSeekBar(activity),
				new VideoProgressWheel(activity), new IconButton(activity),
				new FitBitmapImageView(activity), new FramedCacheImageView(activity), new FSImageView(activity),
				new FSSliderAppwallImageView(activity, Color.WHITE), new BannerWebView(activity)};
		for (View view : views) {
			layout(view, atMost(300), atMost(300));
			assertEquals(view.getClass().getSimpleName(), 0, view.getMeasuredWidth() + view.getMeasuredHeight());
		}
	}

	@Test
	public void theAdViewTakesItsFixedOrFittedSize() {
		AdView fixed = new AdView(activity);
		// A fixed 120 by 60 size is kept within the 300 limit.
		fixed.setFixedSize(120, 60);
		layout(fixed, atMost(300), atMost(300));
		assertEquals(120, fixed.getMeasuredWidth());
		AdView fitted = new AdView(activity);
		// A desired 600 by 300 is scaled down to fit the 300 limit while keeping its 2:1 ratio,
		// giving 300 by 150.
		fitted.setDesiredSize(600, 300);
		layout(fitted, atMost(300), atMost(300));
		assertEquals(300, fitted.getMeasuredWidth());
		assertEquals(150, fitted.getMeasuredHeight());
		disableMyTarget();
		AdView off = new AdView(activity);
		// With the package off, even a fixed size measures 0 wide.
		off.setFixedSize(120, 60);
		layout(off, atMost(300), atMost(300));
		assertEquals(0, off.getMeasuredWidth());
	}

	@Test
	public void webViewsLoadWhatTheyAreGivenAndTheInfoButtonOpensItsUrl() {
		CustomWebView browser = new CustomWebView(activity);
		browser.buildLayout();
		browser.setUrl("https://example.com/page");
		android.webkit.WebView webView = null;
		// The loop keeps the last WebView among the browser's children, whatever its position.
		for (int i = 0; i < browser.getChildCount(); i++) {
			webView = browser.getChildAt(i) instanceof android.webkit.WebView ? (android.webkit.WebView) browser.getChildAt(i) : webView;
		}
		assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

		BannerWebView banner = new BannerWebView(activity);
		banner.loadDataWithBaseURL(null, "<p>ad</p>", "text/html", "UTF-8", null);
		// The banner is not ready right after loading, and becomes ready only after a tap on it, a
		// down followed by an up.
		assertFalse(banner.isReady());
		long now = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(banner.isReady());

		AdInfoButton info = new AdInfoButton(activity);
		info.setUrl("https://example.com/about");
		info.performClick();
		// Clicking the info button starts an activity with its URL, read back from the activity's
		// shadow; once the package is off, the same click starts nothing.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://example.com/about", opened.getDataString());
		disableMyTarget();
		info.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
