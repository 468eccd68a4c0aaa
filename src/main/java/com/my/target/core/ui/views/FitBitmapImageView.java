/*
 * ImageView that sizes itself to its image's aspect ratio, using the width and height from
 * ImageData or, when those are zero, the bitmap's own size. setImageData stores the bitmap and
 * dimensions that the next measure pass reads. onMeasure treats unspecified specs as AT_MOST,
 * then, for each EXACTLY/AT_MOST pair, fixes one side and derives the other from width divided by
 * height. Public entry points check DexBridge.isSDKEnabled and time their Impl with
 * StartTimeStats.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.my.target.nativeads.models.ImageData;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FitBitmapImageView extends ImageView {

    /**
     * Written only by setImageDataImpl; nonzero imageWidth and imageHeight take precedence over
     * the bitmap's size when measuring.
     */
    private Bitmap bitmap;
    private int imageWidth;
    private int imageHeight;

    // The StartTimeStats parameters only separate the measured constructors from the public ones.
    private FitBitmapImageView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;)V");
        // The result is ignored because the constructor has no setup to skip; the public
        // constructor stops the timing started here.
        DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;)V");
    }

    private FitBitmapImageView(Context context, AttributeSet attr, StartTimeStats stats) {
        super(context, attr);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private FitBitmapImageView(Context context, AttributeSet attr, int defStyle, StartTimeStats stats) {
        super(context, attr, defStyle);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    public FitBitmapImageView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;)V");
    }

    public FitBitmapImageView(Context context, AttributeSet attr) {
        this(context, attr, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public FitBitmapImageView(Context context, AttributeSet attr, int defStyle) {
        this(context, attr, defStyle, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/FitBitmapImageView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;->onMeasure(II)V");
        // With the SDK disabled the view collapses to 0x0 after the normal measure.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/FitBitmapImageView;->onMeasure(II)V");
        onMeasureImpl(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FitBitmapImageView;->onMeasure(II)V");
    }

    @SuppressWarnings("SuspiciousNameCombination")
    protected void onMeasureImpl(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        int widthSize;
        int heightSize;
        int width;
        int height;

        float viewAspectRatio;

        float bitmapAspectRatio;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        width = widthSize;
        height = heightSize;

        // Mapping UNSPECIFIED to AT_MOST leaves only four mode pairs, and each has a branch below,
        // so every path that gets past the size checks sets a measured dimension.
        if (widthMode == View.MeasureSpec.UNSPECIFIED)
            widthMode = View.MeasureSpec.AT_MOST;

        if (heightMode == View.MeasureSpec.UNSPECIFIED)
            heightMode = View.MeasureSpec.AT_MOST;

        // Both stored dimensions must be nonzero to be used; otherwise the bitmap size is used,
        // and with neither the plain ImageView measure runs.
        if (imageHeight != 0 && imageWidth != 0) {
            measuredHeight = imageHeight;
            measuredWidth = imageWidth;
        } else if (bitmap != null) {
            measuredHeight = bitmap.getHeight();
            measuredWidth = bitmap.getWidth();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Width over height; a zero height gives 0.
        bitmapAspectRatio = (measuredHeight != 0 ? measuredWidth / (float) measuredHeight : 0);
        // A zero height size gives 0, so the comparisons below are false for any non-negative
        // bitmap ratio and the width-driven branch runs.
        viewAspectRatio = (heightSize != 0 ? widthSize / (float) heightSize : 0);

        // Both sides fixed: the side that would overflow shrinks. Exact 400x300 (ratio 1.33) with
        // an 800x400 image (2.0) gives height round(400 / 2.0) = 200, so 400x200; a 300x600 image
        // (0.5) gives width round(0.5 * 300) = 150, so 150x300.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            if (bitmapAspectRatio < viewAspectRatio) {
                width = Math.round(bitmapAspectRatio * height);
            } else {
                height = Math.round(width / bitmapAspectRatio);
            }
            setMeasuredDimension(width, height);
        } else if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
            if (bitmapAspectRatio < viewAspectRatio) {
                height = Math.min(measuredHeight, heightSize);
                width = Math.round(bitmapAspectRatio * height);
            } else {
                width = Math.min(measuredWidth, widthSize);
                height = Math.round(width / bitmapAspectRatio);
            }
            setMeasuredDimension(width, height);
        } else if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
            width = Math.round(bitmapAspectRatio * height);
            setMeasuredDimension(width, height);
        } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.AT_MOST) {
            width = widthSize;
            height = Math.round(width / bitmapAspectRatio);
            setMeasuredDimension(width, height);
        }
    }

    public void setImageData(ImageData image) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FitBitmapImageView;->setImageData(Lcom/my/target/nativeads/models/ImageData;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FitBitmapImageView;->setImageData(Lcom/my/target/nativeads/models/ImageData;)V");
        setImageDataImpl(image);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FitBitmapImageView;->setImageData(Lcom/my/target/nativeads/models/ImageData;)V");
    }

    public void setImageDataImpl(ImageData image) {
        // A null ImageData is ignored, and the previous image and dimensions stay.
        if (image != null) {
            // FIT_XY stretches the bitmap to the view bounds, which onMeasure has already shaped
            // to the image's ratio.
            setScaleType(ScaleType.FIT_XY);
            // The fields are stored before setImageBitmap, so any layout pass it triggers already
            // reads the new dimensions.
            bitmap = image.getBitmap();
            imageHeight = image.getHeight();
            imageWidth = image.getWidth();
            setImageBitmap(bitmap);
        }
    }
}
