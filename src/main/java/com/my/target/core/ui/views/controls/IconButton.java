/*
 * Draws an optional bitmap inset by a density-scaled padding and dims it while pressed, performing
 * a click when the touch is released inside the view. As in AdInfoButton, each public or
 * overridden entry point logs, checks DexBridge.isSDKEnabled for "com.my.target" and times the
 * helper it delegates to with StartTimeStats. Its size comes from applyBitmap, which sets the
 * measured dimensions directly and requests layout; measureIcon then keeps those dimensions and
 * ignores the parent's specs. The paint's colour filter is the only pressed state:
 * handleTouchEvent switches it and drawIcon uses it.
 */
package com.my.target.core.ui.views.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class IconButton extends View
{
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private Paint paint = new Paint();
    /**
     * LightingColorFilter multiplies each RGB channel by 0xCC/0xFF, about 0.8, which gives the
     * darker pressed look.
     */
    private ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x000001);
    private float density;
    private int padding;
    /**
     * Reused on each draw to avoid allocating a Rect per frame.
     */
    private Rect bounds;

    /**
     * The unused stats parameter lets logConstructorEntry run before super(context); an early
     * return leaves density, padding and bounds unset.
     */
    private IconButton(Context context, StartTimeStats stats)
    {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/controls/IconButton;-><init>(Landroid/content/Context;)V"))
        {
            return;
        }

        // Bitmap filtering smooths the image when drawBitmap scales it to the bounds rectangle.
        paint.setFilterBitmap(true);

        density = getContext().getResources().getDisplayMetrics().density;
        // 10dp padding with rounding: at density 2, (int)(20.5) gives 20px on every side.
        padding = (int) (10f * density + .5f);

        bounds = new Rect();
    }

    public IconButton(Context context)
    {
        this(context, logConstructorEntry());
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/controls/IconButton;-><init>(Landroid/content/Context;)V");
    }

    // Logs the constructor call before delegating to the measuring constructor
    private static StartTimeStats logConstructorEntry()
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Reuses whatever dimensions were last set, normally by applyBitmap, so the parent's specs
     * have no effect on the size.
     */
    protected void measureIcon(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    protected void drawIcon(Canvas canvas)
    {
        super.onDraw(canvas);

        if (bitmap != null)
        {
            bounds.left = padding;
            bounds.top = padding;
            // The bitmap is scaled into bitmapWidth by bitmapHeight at offset padding, which may
            // differ from its pixel size when isRetina was true.
            bounds.right = bitmapWidth + padding;
            bounds.bottom = bitmapHeight + padding;

            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }

    /**
     * DOWN, CANCEL and UP return true, so the view keeps receiving the gesture; other actions such
     * as MOVE go to View.onTouchEvent and return its result.
     */
    public boolean handleTouchEvent(MotionEvent event)
    {
        boolean result = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                paint.setColorFilter(pressedFilter);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                paint.setColorFilter(null);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The click fires only if the release point lies within the measured bounds, edges
                // included; the pressed filter is cleared either way.
                if (event.getX() >= 0 && event.getX() <= getMeasuredWidth() &&
                        event.getY() >= 0 && event.getY() <= getMeasuredHeight()) performClick();
                paint.setColorFilter(null);
                invalidate();
                break;
            default:
                result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Calling it with a non-null bitmap and a null isRetina throws NullPointerException when the
     * Boolean is unboxed.
     */
    public void applyBitmap(Bitmap bitmap, Boolean isRetina)
    {
        this.bitmap = bitmap;
        if (this.bitmap != null)
        {
            if(isRetina)
            {
                // Retina images are assumed to be drawn at 2x, halved, then scaled by density. A
                // 60x40 bitmap gives 60x40 at density 2, 45x30 at density 1.5, and at density 1
                // the division is 1, so it keeps 60x40.
                float division = density > 1 ? 2f : 1f;
                bitmapHeight = (int) ((this.bitmap.getHeight() / division) * density);
                bitmapWidth = (int) ((this.bitmap.getWidth() / division) * density);
            } else
            {
                bitmapWidth = this.bitmap.getWidth();
                bitmapHeight = this.bitmap.getHeight();
            }
        } else
        {
            // With no bitmap the view shrinks to just the padding on each side, for example 40x40
            // at density 2.
            bitmapHeight = 0;
            bitmapWidth = 0;
        }

        // The size is set here rather than in onMeasure, and requestLayout makes the parent re-run
        // layout, with measureIcon keeping these values.
        setMeasuredDimension(bitmapWidth + padding * 2, bitmapHeight + padding * 2);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;->onDraw(Landroid/graphics/Canvas;)V");
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onDraw(canvas);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/IconButton;->onDraw(Landroid/graphics/Canvas;)V");
        drawIcon(canvas);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/IconButton;->onDraw(Landroid/graphics/Canvas;)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Reports 0x0 after the base measure so the disabled button takes no space.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/controls/IconButton;->onMeasure(II)V");
        measureIcon(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/IconButton;->onMeasure(II)V");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;->onTouchEvent(Landroid/view/MotionEvent;)Z");
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            // The base handler still sees the event, but returning false means this view does not
            // claim the gesture.
            super.onTouchEvent(event);
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/IconButton;->onTouchEvent(Landroid/view/MotionEvent;)Z");
        boolean result = handleTouchEvent(event);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/IconButton;->onTouchEvent(Landroid/view/MotionEvent;)Z");
        return result;
    }

    public void setBitmap(Bitmap bitmap, Boolean isRetina)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/IconButton;->setBitmap(Landroid/graphics/Bitmap;Ljava/lang/Boolean;)V");
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            // When disabled the bitmap and size are left unchanged.
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/IconButton;->setBitmap(Landroid/graphics/Bitmap;Ljava/lang/Boolean;)V");
        applyBitmap(bitmap, isRetina);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/IconButton;->setBitmap(Landroid/graphics/Bitmap;Ljava/lang/Boolean;)V");
    }
}
