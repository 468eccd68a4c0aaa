/*
 * An ad container that chooses its own measured size from one of three stored size settings. The
 * public setters store values through the apply methods, and onMeasure hands the specs to
 * measureAd. Every public setter and onMeasure first checks DexBridge.isSDKEnabled for the SDK
 * key, then wraps the real work in a StartTimeStats start/stop pair under the same signature
 * string. The public constructor goes through the private one so that the stats object is fetched
 * and measuring begins before RelativeLayout's constructor runs, and stops after it returns.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AdView extends RelativeLayout {

    /**
     * Fixed size is used only when both fixedWidth and fixedHeight are positive; it then overrides
     * every other setting.
     */
    private int fixedWidth;
    private int fixedHeight;
    private int desiredWidth = 0;
    private int maxWidth = 0;
    private int desiredHeight = 0;
    /**
     * Zero means no usable desired size, which makes measureAd skip its aspect-ratio branch.
     */
    private float aspectRatio = 0;

    /**
     * Arguments are evaluated first: startTimeStatsForConstructor runs inside the this(...) call,
     * then beginConstructorMeasure runs inside super(...), and stopMeasure runs once the layout
     * constructor has finished.
     */
    private AdView(Context context, StartTimeStats startTimeStats) {
        super(beginConstructorMeasure(context));
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/AdView;-><init>(Landroid/content/Context;)V");
    }

    public AdView(Context context) {
        this(context, startTimeStatsForConstructor());
    }

    // Runs before the super constructor: logs the call and obtains the stats instance.
    private static StartTimeStats startTimeStatsForConstructor() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    // Runs before the super constructor: logs the call and starts measuring if the SDK is enabled.
    private static Context beginConstructorMeasure(Context context) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/AdView;-><init>(Landroid/content/Context;)V");
        return context;
    }

    /**
     * The ratio is computed once here so that measureAd does not divide on every pass. For
     * example, 600x300 gives 2.0, while any zero or negative side resets the ratio to 0.
     */
    public void applyDesiredSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
        if (width > 0 && height > 0) {
            aspectRatio = (float) width / (float) height;
        } else {
            aspectRatio = 0;
        }
    }

    public void applyFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
    }

    /**
     * A value of zero or less turns the cap off. The cap applies only when neither a fixed size
     * nor a desired size is in effect.
     */
    public void applyMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * When fixed, desired and max-width settings are all present, they are applied in that order
     * of priority.
     */
    protected void measureAd(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (fixedHeight > 0 && fixedWidth > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
        } else if(aspectRatio > 0 && width > 0 && height > 0) {
            float layoutRatio = (float) width/(float)height;
            int measuredWidth = desiredWidth;
            int measuredHeight = desiredHeight;

            // Shrink to the available space while keeping the desired aspect ratio.
            if(desiredWidth > width || desiredHeight > height) {
                // For desired 600x300 (ratio 2.0) in 400x400, layoutRatio is 1.0, so the result is
                // 400x200. In 800x200, layoutRatio is 4.0, so the result is 400x200 (200 × 2.0).
                if(layoutRatio > aspectRatio) {
                    measuredWidth = (int) ((float)height * aspectRatio);
                    measuredHeight = height;
                } else {
                    measuredWidth = width;
                    measuredHeight = (int) ((float)width / aspectRatio);
                }
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        } else if (width > 0 && height > 0) {
            // Only the width is capped here; the height stays at the full spec size.
            if(maxWidth > 0 && width > maxWidth) {
                width = maxWidth;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            // This branch is reached when either spec size is 0, for example an UNSPECIFIED spec
            // with no size, so the parent's constraints pass through unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // SDK disabled: collapse the view.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Calling setMeasuredDimension after super.onMeasure replaces the size that super
            // recorded.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/AdView;->onMeasure(II)V");
        measureAd(widthMeasureSpec, heightMeasureSpec);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/AdView;->onMeasure(II)V");
    }

    public void setDesiredSize(int width, int height) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;->setDesiredSize(II)V");
        // While the SDK is disabled, each setter returns early and leaves the previously stored
        // values in place.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/AdView;->setDesiredSize(II)V");
        applyDesiredSize(width, height);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/AdView;->setDesiredSize(II)V");
    }

    public void setFixedSize(int width, int height) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;->setFixedSize(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/AdView;->setFixedSize(II)V");
        applyFixedSize(width, height);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/AdView;->setFixedSize(II)V");
    }

    public void setMaxWidth(int maxWidth) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/AdView;->setMaxWidth(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/AdView;->setMaxWidth(I)V");
        applyMaxWidth(maxWidth);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/AdView;->setMaxWidth(I)V");
    }
}
