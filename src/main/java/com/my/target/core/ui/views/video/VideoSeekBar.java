/*
 * A horizontal progress bar for video playback. It fills a line from the left edge in proportion
 * to progress/max over a translucent background. Each public entry point logs its call and checks
 * whether the "com.my.target" SDK is enabled. When it is, the entry point times the matching *Impl
 * method with StartTimeStats. When it is not, measuring and drawing fall back to defaults and the
 * setters do nothing. Callers set max before progress, because only setProgress triggers a redraw.
 */
package com.my.target.core.ui.views.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class VideoSeekBar extends View {

    private int max;
    private int progress;
    /**
     * Bar height in pixels. The default of 20 matches the initial stroke width, so the line fills
     * the bar's height.
     */
    private int height = 20;

    Paint paint = new Paint();

    /**
     * Together with the public constructor, this brackets construction in one timing span. This
     * constructor starts the measurement only if the SDK is enabled, and the public one always
     * stops it afterwards.
     */
    private VideoSeekBar(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;-><init>(Landroid/content/Context;)V");
        // The view is left unstyled when the SDK is disabled
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/video/VideoSeekBar;-><init>(Landroid/content/Context;)V")) {
            return;
        }

        setBackgroundColor(0x88FFFFFF);

        paint.setColor(0xFF00ABF2);
        paint.setStrokeWidth(20);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        // Returning true consumes every touch, so taps never reach this view's own touch handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * The height argument is ignored. The measured height comes from the height field as an
     * EXACTLY spec, and the incoming width spec is passed through unchanged.
     */
    protected void onMeasureImpl(int width, int height) {

        int newHeight = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY);
        setMeasuredDimension(width, newHeight);
    }

    protected void onDrawImpl(Canvas canvas) {
        // The max check also prevents division by zero below. A progress of zero draws nothing and
        // leaves only the background visible.
        if (getWidth() == 0 || getHeight() == 0 || max == 0 || progress == 0) {
            return;
        }

        // The width is converted to float first so the ratio is not truncated. For example, width
        // 300, max 60 and progress 15 give 300/60 = 5.0 × 15 = 75 px.
        float w = (float) getWidth() / max * progress;
        // The line sits on the vertical centre. Its thickness equals the stroke width, which
        // setHeightImpl keeps equal to height.
        canvas.drawLine(0, getHeight() / 2, w, getHeight() / 2, paint);
    }

    /**
     * The paint's stroke width is updated with the height so the drawn line always matches the
     * bar's thickness. No re-layout or redraw is requested here.
     */
    public void setHeightImpl(final int height) {
        this.height = height;
        paint.setStrokeWidth(height);
    }

    /**
     * No invalidate here, so a new max shows only after the next progress update or redraw.
     */
    public void setMaxImpl(final int max) {
        this.max = max;
    }

    public void setProgressImpl(final int progress) {
        this.progress = progress;
        invalidate();
    }

    public VideoSeekBar(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;-><init>(Landroid/content/Context;)V");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;->onDraw(Landroid/graphics/Canvas;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onDraw(canvas);
            return;
        }

        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoSeekBar;->onDraw(Landroid/graphics/Canvas;)V");
        onDrawImpl(canvas);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;->onDraw(Landroid/graphics/Canvas;)V");

    }

    @Override
    protected void onMeasure(int width, int height) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;->onMeasure(II)V");
        // When disabled, the default measurement runs and is then overridden to 0×0, so the bar
        // takes no space in the layout.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onMeasure(width, height);
            setMeasuredDimension(0, 0);
            return;
        }

        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoSeekBar;->onMeasure(II)V");
        onMeasureImpl(width, height);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;->onMeasure(II)V");

    }

    public void setHeight(final int height) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;->setHeight(I)V");
        // Every setter returns early when the SDK is disabled, so the stored state stays at its
        // defaults.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }

        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoSeekBar;->setHeight(I)V");
        setHeightImpl(height);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;->setHeight(I)V");

    }

    public void setMax(final int max) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;->setMax(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }

        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoSeekBar;->setMax(I)V");
        setMaxImpl(max);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;->setMax(I)V");

    }

    public void setProgress(final int progress) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/video/VideoSeekBar;->setProgress(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }

        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/video/VideoSeekBar;->setProgress(I)V");
        setProgressImpl(progress);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/video/VideoSeekBar;->setProgress(I)V");

    }
}
