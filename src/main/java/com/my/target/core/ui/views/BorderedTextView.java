package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * This class implements custom fields which used for making bordered TextView
 */
public class BorderedTextView extends TextView {

    private GradientDrawable borderDrawable;
    private int borderWidth;

    public BorderedTextView(final Context context) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;)V");
        // the border is only set up while the SDK is enabled
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;)V")) {
            init();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;)V");
    }

    public BorderedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V")) {
            init();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public BorderedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")) {
            init();
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Custom draw, draws border foreground and then super draw the default
     * one TextView
     * @param canvas
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->onDraw(Landroid/graphics/Canvas;)V");
        // With the SDK disabled the view draws as a plain TextView with no border.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onDraw(canvas);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/BorderedTextView;->onDraw(Landroid/graphics/Canvas;)V");
        drawWithBorder(canvas);
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->onDraw(Landroid/graphics/Canvas;)V");
    }

    /**
     * Custom measurement function which returns width plus the border width.
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With the SDK disabled the view always reports a 0x0 size, after TextView has done
            // its own measuring.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/BorderedTextView;->onMeasure(II)V");
        measureWithBorder(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->onMeasure(II)V");
    }

    /**
     * makes background color which is only reflected in border,
     * the inner content is not changed
     * @param color
     */
    @Override
    public void setBackgroundColor(final int color) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->setBackgroundColor(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // With the SDK disabled the color goes to the view itself, because no border drawable
            // was set up.
            super.setBackgroundColor(color);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/BorderedTextView;->setBackgroundColor(I)V");
        applyBackgroundColor(color);
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->setBackgroundColor(I)V");
    }

    /**
     * adds only outer border without inner content background
     * @param width
     * @param color
     */
    public void setBorder(final int width, final int color) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // With the SDK disabled this does nothing, so no border is ever applied.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(II)V");
        applyBorder(width, color);
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(II)V");
    }

    /**
     * the same as function above but adds the radius to border,
     * if radius is equal to zero it creates rectangle otherwise rounded corners
     * @param width
     * @param color
     * @param radius
     */
    public void setBorder(final int width, final int color, final int radius) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(III)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(III)V");
        applyBorder(width, color, radius);
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->setBorder(III)V");
    }

    /**
     * borderDrawable stays null unless this runs with the SDK enabled; the apply and draw methods
     * below need it set.
     */
    private void init() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/BorderedTextView;->a()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/BorderedTextView;->a()V");
        initBorder();
        instance.stopMeasure("Lcom/my/target/core/ui/views/BorderedTextView;->a()V");
    }

    /**
     * Initial function. Creates default border background (default background is transparent, border is dark grey with zero width).
     */
    private void initBorder() {
        borderDrawable = new GradientDrawable();
        // A zero stroke width keeps the border invisible until a setBorder call gives it a width.
        borderDrawable.setStroke(0, 0xFF333333);
        borderDrawable.setColor(Color.TRANSPARENT);

        // initially set border width to 2dp
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Applies width and color to border
     * @param width
     * @param color
     */
    public void applyBorder(final int width, final int color) {
        // Goes through setBorder so the SDK check and timing apply; a radius of 0 gives square
        // corners.
        setBorder(width, color, 0);
    }

    /**
     * the same as function function above but applies radius to border foreground
     * @param width
     * @param color
     * @param radius
     */
    public void applyBorder(final int width, final int color, final int radius) {
        borderDrawable.setStroke(width, color);
        borderDrawable.setCornerRadius(radius);
        // Only a redraw is needed, because the measured size depends on borderWidth, not on the
        // stroke.
        invalidate();
    }

    /**
     * Set gradient drawable colour
     * @param color
     */
    public void applyBackgroundColor(final int color) {
        borderDrawable.setColor(color);
        // Colors the fill of the drawable, so the view's own background is left as it was.
        invalidate();
    }

    /**
     * Draws the border drawable under the text
     * @param canvas
     */
    protected void drawWithBorder(final Canvas canvas) {
        // The left edge sits borderWidth to the left of the padding and the top sits at the top
        // padding, while right and bottom reach the view's edges. For example, paddingLeft 10 with
        // borderWidth 4 puts the left bound at 6.
        borderDrawable.setBounds(getPaddingLeft() - borderWidth, getPaddingTop(), getWidth(), getHeight());
        borderDrawable.draw(canvas);
        // The border drawable is painted first so that the text drawn by TextView lands on top of
        // it.
        super.onDraw(canvas);
    }

    /**
     * Measures the text and widens it by the border width on both sides
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    protected void measureWithBorder(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Widens by the 2dp borderWidth on each side, not by the stroke width passed to setBorder.
        // For example, at density 2.0 borderWidth is 4px, so a measured width of 100px becomes
        // 108px; the height is left as measured.
        setMeasuredDimension(getMeasuredWidth() + (borderWidth * 2), getMeasuredHeight());
    }
}
