/*
 * Shows a bitmap inside a centered, tinted, raised container whose size follows the bitmap's
 * aspect ratio at the available width, with an optional age-rating label laid over it. Each public
 * entry point first checks the SDK flag, times the call and hands off to a matching Internal
 * method that does the real work. setImage stores the bitmap's size in imageWidth and imageHeight,
 * and onMeasure reads them later to size the container. Until a bitmap is set, both are zero and
 * the container is measured at zero size. The age label is built on its first use and reused after
 * that.
 */
package com.my.target.core.ui.views.fsslider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.target.core.ui.views.BorderedTextView;
import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FSSliderAppwallImageView extends FrameLayout
{
    private BorderedTextView ageRestrictionsView;
    private DensityScaler dimensionHelper;
    private RelativeLayout container;
    private ImageView imageView;
    private int paddingLandscape;
    private int paddingPortrait;
    private FrameLayout.LayoutParams containerParams;
    private int imageWidth;
    private int imageHeight;

    public void setImageInternal(Bitmap bitmap)
    {
        // The bitmap must be non-null: its size is read right after it is given to the ImageView.
        imageView.setImageBitmap(bitmap);

        // Padding is chosen from the orientation at the time of the call, so a later rotation
        // changes it only if setImage runs again.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setPadding(paddingLandscape, paddingLandscape, paddingLandscape, paddingLandscape);
        else
            setPadding(paddingPortrait, paddingPortrait, paddingPortrait, paddingPortrait);

        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    // The StartTimeStats argument only tells this constructor apart from the public one
    private FSSliderAppwallImageView(final Context context, int backColor, StartTimeStats startTimeStats)
    {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;-><init>(Landroid/content/Context;I)V");
        // When the flag is off, the constructor returns before building any child views and leaves
        // the fields unset.
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;-><init>(Landroid/content/Context;I)V"))
            return;

        dimensionHelper = new DensityScaler(context);

        container = new RelativeLayout(context);

        imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageView.setLayoutParams(imageParam);
        // FIT_XY stretches the image to the container, and onMeasure gives the container the
        // bitmap's own aspect ratio, so the picture keeps its proportions.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        paddingLandscape = dimensionHelper.dpToPx(8);
        paddingPortrait = dimensionHelper.dpToPx(8);

        // These params are kept in a field because onMeasure rewrites their width and height on
        // every pass.
        containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;

        addView(container, containerParams);
        // The image is added first, so any age label added later to the same RelativeLayout draws
        // on top of it.
        container.addView(imageView);

        container.setBackgroundColor(backColor);

        // With clipping off, the container can draw into this frame's padding, which leaves room
        // around it for the elevation shadow.
        setClipToPadding(false);

        // setElevation exists only from LOLLIPOP.
        if(DensityScaler.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP))
            container.setElevation(dimensionHelper.dpToPx(4));
    }

    protected void onLayoutInternal(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Only the width inside this frame's own padding is shared out to the container.
        int width =  MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int containerWidth = imageWidth;
        int containerHeight = imageHeight;
        if(imageWidth > 0)
        {
            // With a 400x300 bitmap and width 968, this gives 968 * 300 / 400 = 726. Every pass
            // scales from the bitmap's own size, which the fields keep.
            containerHeight = (int) ((float) width * this.imageHeight / imageWidth);
            containerWidth = width;
        }

        // Before any bitmap both values are 0, a fixed zero size rather than WRAP_CONTENT, so the
        // container takes no space.
        containerParams.width = containerWidth;
        containerParams.height = containerHeight;

        // The params are set again before super.onMeasure so that the FrameLayout measures the
        // container at the new size.
        container.setLayoutParams(containerParams);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAgeRestrictionsInternal(String ageRestrictions)
    {

        // The label is created only once; later calls only replace its text.
        if(ageRestrictionsView == null)
        {
            ageRestrictionsView = new BorderedTextView(getContext());
            ageRestrictionsView.setBorder(1, Color.GRAY);

            ageRestrictionsView.setPadding(dimensionHelper.dpToPx(2), 0, 0, 0);

            RelativeLayout.LayoutParams ageRestrictionsParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With no position rules the label sits at the container's top-left corner, offset by
            // these margins.
            ageRestrictionsParams.setMargins(dimensionHelper.dpToPx(8), dimensionHelper.dpToPx(20), dimensionHelper.dpToPx(8), dimensionHelper.dpToPx(20));

            ageRestrictionsView.setLayoutParams(ageRestrictionsParams);
            ageRestrictionsView.setTextColor(0xffeeeeee);
            ageRestrictionsView.setBorder(1, 0xffeeeeee, dimensionHelper.dpToPx(3));
            ageRestrictionsView.setBackgroundColor(0x66000000);
            container.addView(ageRestrictionsView);
        }
        ageRestrictionsView.setText(ageRestrictions);
    }

    public FSSliderAppwallImageView(final Context context, int backColor)
    {
        this(context, backColor, logConstructorCall());
        // Closes the timing opened in the private constructor.
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;-><init>(Landroid/content/Context;I)V");
    }

    // Logs the public constructor call before delegating to the private one
    private static StartTimeStats logConstructorCall()
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;-><init>(Landroid/content/Context;I)V");
        return StartTimeStats.getInstance();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onLayout(ZIIII)V");
        // With the flag off, plain FrameLayout layout runs without timing.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onLayout(ZIIII)V");
        onLayoutInternal(changed, left, top, right, bottom);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onLayout(ZIIII)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onMeasure(II)V");
        // With the flag off, the view still runs the normal measure but then reports 0x0, so it
        // takes no space.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->onMeasure(II)V");
    }

    public void setAgeRestrictions(String ageRestrictions)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setAgeRestrictions(Ljava/lang/String;)V");
        // With the flag off, the label is neither created nor changed.
        if (!DexBridge.isSDKEnabled("com.my.target"))
            return;
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setAgeRestrictions(Ljava/lang/String;)V");
        setAgeRestrictionsInternal(ageRestrictions);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setAgeRestrictions(Ljava/lang/String;)V");
    }

    public void setImage(Bitmap bitmap)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setImage(Landroid/graphics/Bitmap;)V");
        // With the flag off, the bitmap is ignored and the stored size stays as it was.
        if (!DexBridge.isSDKEnabled("com.my.target"))
            return;
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setImage(Landroid/graphics/Bitmap;)V");
        setImageInternal(bitmap);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallImageView;->setImage(Landroid/graphics/Bitmap;)V");
    }
}
