/*
 * Draws a small countdown circle: a translucent dark disc, a white arc that sweeps clockwise from
 * twelve o'clock, and a number in its center. setProgress turns a fraction into a target angle,
 * and each onDraw moves currentProgress toward that target at speed degrees per second of uptime.
 * It keeps calling invalidate until the two match, so the arc grows smoothly instead of jumping.
 * setMax sets speed so that a full circle takes max seconds. onSizeChanged builds the bounds and
 * paints, so drawing relies on a size having been assigned first. Each public entry point checks
 * the SDK flag, times the call and hands off to an Internal method.
 */
package com.my.target.core.ui.views.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VideoProgressWheel extends View
{
    private Paint arcPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint textPaint = new Paint();
    private RectF circleBounds = new RectF();
    private DensityScaler dimensionHelper;
    /**
     * Uptime of the last animation step; the next frame uses the time since then to advance the
     * arc.
     */
    private long lastUptimeMillis = 0L;
    /**
     * Angle in degrees now drawn, moving toward targetProgress (0 to 360).
     */
    private float currentProgress = 0.0F;
    private float targetProgress = 0.0F;
    /**
     * Degrees per second the arc advances; 230 until setMax sets it.
     */
    private float speed = 230.0F;
    private boolean resetPending = false;
    private int digit;

    // The StartTimeStats argument only tells this constructor apart from the public one
    private VideoProgressWheel(Context context, StartTimeStats startTimeStats)
    {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/video/VideoProgressWheel;-><init>(Landroid/content/Context;)V"))
            return;
        dimensionHelper = new DensityScaler(context);
    }

    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The preferred size is a 26dp circle plus padding, used as is when the parent leaves the
        // size open.
        int width =  dimensionHelper.dpToPx(26) + getPaddingLeft() + getPaddingRight();
        int height = dimensionHelper.dpToPx(26) + getPaddingTop() + getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch(widthMode)
        {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;

            case MeasureSpec.AT_MOST:
                // AT_MOST keeps the preferred size unless the parent offers less.
                width = Math.min(width, widthSize);
                break;

            case MeasureSpec.UNSPECIFIED:
                break;
        }

        switch(heightMode)
        {
            case MeasureSpec.EXACTLY:
                    height = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;

            case MeasureSpec.UNSPECIFIED:
                break;
        }

        // An exact width also makes the height take the given size
        if(heightMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    protected void onSizeChangedInternal(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // The circle is inset 1dp inside the padding so the 1dp arc stroke, centered on this edge,
        // stays inside the view.
        circleBounds = new RectF(paddingLeft +dimensionHelper.dpToPx(1), paddingTop + dimensionHelper.dpToPx(1),
                w - paddingRight - dimensionHelper.dpToPx(1), h - paddingBottom - dimensionHelper.dpToPx(1));

        arcPaint.setColor(0xffffffff);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dimensionHelper.dpToPx(1));

        circlePaint.setColor(0x88000000);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(dimensionHelper.dpToPx(4));

        // Bounds and paints are rebuilt here, so a redraw picks them up at once.
        invalidate();
    }

    protected void onDrawInternal(Canvas canvas)
    {
        super.onDraw(canvas);

        // The filled disc is drawn first, so the arc and the digit land on top of it.
        canvas.drawOval(circleBounds, circlePaint);

        boolean needToUpdate = false;

        if(currentProgress != this.targetProgress)
        {
            // The step is elapsed seconds times speed: 50 ms at 230 deg/s adds 11.5 degrees.
            // Math.min stops it at the target, and a target below the current angle is reached at
            // once.
            currentProgress = Math.min((SystemClock.uptimeMillis() - lastUptimeMillis) / 1000.0F * speed + currentProgress, targetProgress);
            lastUptimeMillis = SystemClock.uptimeMillis();
            needToUpdate = true;
        }
        float sweep = currentProgress;
        // In the layout editor the arc is shown as a full circle for preview.
        if(isInEditMode())
            sweep = 360;
        // -90 degrees puts the start of the arc at the top; a positive sweep runs clockwise.
        canvas.drawArc(circleBounds, -90.0F, sweep, false, arcPaint);

        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(dimensionHelper.dpToPx(12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        int centerX = (int)circleBounds.centerX();
        // Ascent is negative, so subtracting half of (descent + ascent) moves the baseline down to
        // center the text: ascent -11 and descent 3 shift it by 4 pixels.
        int centerY = (int)(circleBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2);

        canvas.drawText(String.valueOf(digit), centerX, centerY, textPaint);

        // Only while the arc is still catching up does it ask for another frame; once it reaches
        // the target, redrawing stops.
        if(needToUpdate)
            invalidate();
    }

    protected void onVisibilityChangedInternal(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // The clock is reset when the view becomes visible, so time spent hidden is not added to
        // the arc as one big step.
        if(visibility == VISIBLE)
            lastUptimeMillis = SystemClock.uptimeMillis();
    }

    public void setDigitInternal(int digit)
    {
        // No invalidate here, so the new number appears on the next redraw.
        this.digit = digit;
    }

    public void setProgressInternal(float progress)
    {
        if(resetPending)
        {
            currentProgress = 0.0F;
            resetPending = false;
        }
        // The fraction is clamped to 0..1; for example, 1.4 becomes 1.
        progress = (progress > 1.0F) ? 1.0F : (progress < 0.0F) ? 0.0F : progress;

        if(progress == targetProgress)
            return;

        // When the arc is already at rest, the clock restarts now, so the first step does not
        // count the idle time since the last frame.
        if (currentProgress == targetProgress)
            lastUptimeMillis = SystemClock.uptimeMillis();
        // A fraction becomes degrees: 0.25 gives a target of 90.
        this.targetProgress = Math.min(progress * 360.0F, 360.0F);
        invalidate();
    }

    public void setMaxInternal(float max)
    {
        // max is the time in seconds for a full turn: max 5 gives 72 deg/s. Zero or a negative
        // value is ignored and the earlier speed stays.
        if (max > 0.0F)
            this.speed = 360.0F / max;
    }

    public VideoProgressWheel(Context context)
    {
        this(context, logConstructorCall());
        // Closes the timing opened in the private constructor.
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;-><init>(Landroid/content/Context;)V");
    }

    // Logs the public constructor call before delegating to the private one
    private static StartTimeStats logConstructorCall()
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onDraw(Landroid/graphics/Canvas;)V");
        // With the flag off, the view draws nothing of its own.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onDraw(canvas);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onDraw(Landroid/graphics/Canvas;)V");
        onDrawInternal(canvas);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onDraw(Landroid/graphics/Canvas;)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onMeasure(II)V");
        // With the flag off, the view reports 0x0 and takes no space.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onMeasure(II)V");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onSizeChanged(IIII)V");
        // With the flag off, the bounds and paints are never built.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onSizeChanged(IIII)V");
        onSizeChangedInternal(w, h, oldw, oldh);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onSizeChanged(IIII)V");
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onVisibilityChanged(Landroid/view/View;I)V");
        // With the flag off, the animation clock is not reset when the view becomes visible.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onVisibilityChanged(changedView, visibility);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onVisibilityChanged(Landroid/view/View;I)V");
        onVisibilityChangedInternal(changedView, visibility);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->onVisibilityChanged(Landroid/view/View;I)V");
    }

    public void setDigit(int digit)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setDigit(I)V");
        // With the flag off, the call is dropped and the stored digit stays as it was.
        if (!DexBridge.isSDKEnabled("com.my.target"))
            return;
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setDigit(I)V");
        setDigitInternal(digit);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setDigit(I)V");
    }

    public void setMax(float max)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setMax(F)V");
        // With the flag off, the speed stays as it was.
        if (!DexBridge.isSDKEnabled("com.my.target"))
            return;
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setMax(F)V");
        setMaxInternal(max);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setMax(F)V");
    }

    public void setProgress(float progress)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setProgress(F)V");
        // With the flag off, the target angle does not change and no redraw is requested.
        if (!DexBridge.isSDKEnabled("com.my.target"))
            return;
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setProgress(F)V");
        setProgressInternal(progress);
        instance.stopMeasure("Lcom/my/target/core/ui/views/video/VideoProgressWheel;->setProgress(F)V");
    }
}
