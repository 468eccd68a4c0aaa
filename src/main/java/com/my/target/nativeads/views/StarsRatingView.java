package com.my.target.nativeads.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.my.target.core.ui.drawables.StarsDrawable;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * A View that displays a desired rating as stars.
 */
public class StarsRatingView extends View {

	private StarsDrawable drawable;

	private StarsRatingView(Context context, StartTimeStats stats) {
		// Java allows no statements before super(), so the pre-construction work runs inside this
		// static call used as its argument.
		super(beginConstruction(context));
		drawable = new StarsDrawable();
	}

	public StarsRatingView(Context context) {
		// The argument is evaluated before the private constructor runs, so this log line comes
		// before the one in beginConstruction.
		this(context, logConstructionAndGetStats());
		StartTimeStats.getInstance().stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;-><init>(Landroid/content/Context;)V");
	}

	// Logs the public constructor call before delegating to the private one
	private static StartTimeStats logConstructionAndGetStats() {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;-><init>(Landroid/content/Context;)V");
		return StartTimeStats.getInstance();
	}

	// Runs before the View constructor; the view is built the same way whether or not measuring starts
	private static Context beginConstruction(Context context) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;-><init>(Landroid/content/Context;)V");
		DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/nativeads/views/StarsRatingView;-><init>(Landroid/content/Context;)V");
		return context;
	}

	public void applyRating(float rating) {
		// The rating text becomes the accessibility description, so 4.5 is announced as "4.5".
		setContentDescription(Float.toString(rating));
		drawable.setRating(rating);
		invalidate();
	}

	public void applyRating(double rating) {
		// The double is narrowed to float and passed through setRating(float), so the SDK check
		// and timing apply to this call too.
		setRating((float) rating);
	}

	public void applyStarsPadding(float starsPadding) {
		drawable.setStarsPadding(starsPadding);
		invalidate();
	}

	protected void measureStars(int widthMeasureSpec, int heightMeasureSpec) {
		// The base measure runs first so that getMeasuredHeight() holds the height from the spec;
		// the width it produced is replaced below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Adapting the drawable size to the view size at every resize
		drawable.setHeight(getMeasuredHeight());

		// Width is taken from the drawable once its height is adapted
		setMeasuredDimension(getPaddingLeft() + drawable.getWidth() + getPaddingRight(),
				getPaddingTop() + drawable.getHeight() + getPaddingBottom());
	}

	protected void drawStars(Canvas canvas) {
		super.onDraw(canvas);
		drawable.draw(canvas);
	}

	/**
	 * Sets desired rating for stars in this view to display.
	 *
	 * @param rating rating to be displayed
	 */
	public void setRating(double rating) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;->setRating(D)V");
		// With the SDK disabled the rating is dropped and neither the drawable nor the content
		// description changes.
		if (!DexBridge.isSDKEnabled("com.my.target")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.my.target", "Lcom/my/target/nativeads/views/StarsRatingView;->setRating(D)V");
		applyRating(rating);
		stats.stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;->setRating(D)V");
	}

	/**
	 * Sets desired rating for stars in this view to display.
	 *
	 * @param rating rating to be displayed
	 */
	public void setRating(float rating) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;->setRating(F)V");
		if (!DexBridge.isSDKEnabled("com.my.target")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.my.target", "Lcom/my/target/nativeads/views/StarsRatingView;->setRating(F)V");
		applyRating(rating);
		stats.stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;->setRating(F)V");
	}

	/**
	 * Sets padding for the stars in the view.
	 *
	 * @param starsPadding padding to be set
	 */
	public void setStarsPadding(float starsPadding) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;->setStarsPadding(F)V");
		if (!DexBridge.isSDKEnabled("com.my.target")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.my.target", "Lcom/my/target/nativeads/views/StarsRatingView;->setStarsPadding(F)V");
		applyStarsPadding(starsPadding);
		stats.stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;->setStarsPadding(F)V");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;->onMeasure(II)V");
		if (!DexBridge.isSDKEnabled("com.my.target")) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// With the SDK disabled the view still goes through normal measuring but ends at 0x0,
			// so it takes no space in the layout.
			setMeasuredDimension(0, 0);
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.my.target", "Lcom/my/target/nativeads/views/StarsRatingView;->onMeasure(II)V");
		measureStars(widthMeasureSpec, heightMeasureSpec);
		stats.stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;->onMeasure(II)V");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/nativeads/views/StarsRatingView;->onDraw(Landroid/graphics/Canvas;)V");
		if (!DexBridge.isSDKEnabled("com.my.target")) {
			// With the SDK disabled only the base View drawing runs, so no stars appear.
			super.onDraw(canvas);
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.my.target",
				"Lcom/my/target/nativeads/views/StarsRatingView;->onDraw(Landroid/graphics/Canvas;)V");
		drawStars(canvas);
		stats.stopMeasure("Lcom/my/target/nativeads/views/StarsRatingView;->onDraw(Landroid/graphics/Canvas;)V");
	}
}
