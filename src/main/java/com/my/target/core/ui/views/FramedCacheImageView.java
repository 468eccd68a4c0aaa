/*
 * A FrameLayout that centers one CacheImageView at its own wrapped size and forwards
 * setImageBitmap to it. Like the other views, it skips work and measures to 0x0 when DexBridge
 * reports the SDK disabled.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FramedCacheImageView extends FrameLayout {

    /**
     * Null when the SDK was disabled at construction; setImageBitmap checks the same flag before
     * touching it.
     */
    private CacheImageView cacheImageView;

    // The StartTimeStats parameter only separates this measured constructor from the public one.
    private FramedCacheImageView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FramedCacheImageView;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/FramedCacheImageView;-><init>(Landroid/content/Context;)V")) {
            return;
        }

        cacheImageView = new CacheImageView(context);
        LayoutParams cacheImageViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with center gravity leaves the child at its own size, centered, inside
        // whatever size the frame gets.
        cacheImageViewParams.gravity = Gravity.CENTER;
        addView(cacheImageView, cacheImageViewParams);
    }

    public FramedCacheImageView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FramedCacheImageView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/FramedCacheImageView;-><init>(Landroid/content/Context;)V");
    }

    public void setImageBitmap(Bitmap bitmap) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FramedCacheImageView;->setImageBitmap(Landroid/graphics/Bitmap;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FramedCacheImageView;->setImageBitmap(Landroid/graphics/Bitmap;)V");
        setImageBitmapImpl(bitmap);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FramedCacheImageView;->setImageBitmap(Landroid/graphics/Bitmap;)V");
    }

    /**
     * Only forwards the bitmap; sizing is left to CacheImageView and the frame's measure.
     */
    public void setImageBitmapImpl(Bitmap bitmap) {
        cacheImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Disabled: reports 0x0 without measuring the child. Enabled: the normal FrameLayout
        // measure runs, with no timing or logging.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
