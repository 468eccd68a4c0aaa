/*
 * Shows a full-screen image inside a transparent RelativeLayout, with a close button pinned to the
 * image's top and right edges and an optional age-restriction label at its top-left. Callers pass
 * landscape and portrait bitmaps through setImages. onMeasure then picks one by the parent's
 * aspect ratio, shrinks it to fit, and writes the size into the image's layout params before the
 * layout measures its children. Most methods first check DexBridge.isSDKEnabled and return early
 * or fall back when it is false; otherwise they wrap their Impl counterpart in a StartTimeStats
 * start/stop pair. A configuration change requests a new layout so the bitmap is chosen again.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my.target.core.resources.ImageResources;
import com.my.target.core.ui.views.controls.IconButton;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FSImageView extends RelativeLayout {

    /**
     * Id given to the main image so the close button and age label can anchor to it through
     * RelativeLayout rules.
     */
    private final int baseViewId = 0x00000100;

    // The StartTimeStats parameter only separates this measured constructor from the public one.
    private FSImageView(Context context, StartTimeStats stats) {
        // When the SDK is disabled the early return below leaves every child view and params field
        // null; the public methods avoid them by returning before their Impl.
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;-><init>(Landroid/content/Context;)V");
        // Starts the timing that the public constructor stops once this body has run.
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/FSImageView;-><init>(Landroid/content/Context;)V")) {
            return;
        }
        setBackgroundColor(Color.TRANSPARENT);

        // The image starts at WRAP_CONTENT and centered; onMeasureImpl later replaces its width
        // and height with the fitted bitmap size.
        mainImageView = new ImageView(getContext());
        mainImageView.setId(baseViewId);
        mainImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainImageView.setLayoutParams(mainImageParams);
        addView(mainImageView);

        closeButton = new IconButton(context);
        // The default close icon is built from 28dp converted to pixels with the current display
        // density.
        closeButton.setBitmap(ImageResources.getCloseButtonBitmap((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics())), false);
        closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning right and top to the image id keeps the button at the image's corner wherever
        // the centered image ends up.
        closeButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, baseViewId);
        closeButtonParams.addRule(RelativeLayout.ALIGN_TOP, baseViewId);
        closeButton.setLayoutParams(closeButtonParams);
        addView(closeButton);
    }

    public FSImageView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/FSImageView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Only setImagesImpl writes these, and onMeasureImpl reads them on each measure pass; either
     * may be null.
     */
    private Bitmap portraitBitmap;
    private Bitmap landscapeBitmap;

    /**
     * Kept as fields so the measure pass and setImagesImpl can change sizes and margins on the
     * params already attached to the children.
     */
    private RelativeLayout.LayoutParams mainImageParams;
    private RelativeLayout.LayoutParams closeButtonParams;
    private RelativeLayout.LayoutParams ageRestrictionsParams;

    private ImageView mainImageView;
    private IconButton closeButton;
    /**
     * Null until setAgeRestrictionsImpl first runs.
     */
    private BorderedTextView ageRestrictionsView;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->onMeasure(II)V");
        // With the SDK disabled the layout still measures, then collapses to 0x0 so it takes no
        // space.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/FSImageView;->onMeasure(II)V");
        onMeasureImpl(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->onMeasure(II)V");
    }

    protected void onMeasureImpl(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With neither bitmap set, the image params keep their previous size and only the normal
        // RelativeLayout measure runs.
        if (landscapeBitmap != null || portraitBitmap != null) {
            Bitmap selectedBitmap;

            // A parent height of 0 makes this float division give Infinity, which picks landscape,
            // or NaN when the width is also 0, which picks portrait because NaN > 1 is false.
            float aspectRatio = ((float) parentWidth / (float) parentHeight);

            if (aspectRatio > 1)
                selectedBitmap = landscapeBitmap;
            else
                selectedBitmap = portraitBitmap;
            // If the bitmap for the current orientation is missing, the other one is used, so a
            // single bitmap serves both orientations.
            if (selectedBitmap == null) {
                if (landscapeBitmap != null)
                    selectedBitmap = landscapeBitmap;
                else
                    selectedBitmap = portraitBitmap;
            }

            int newWidth = selectedBitmap.getWidth();
            int newHeight = selectedBitmap.getHeight();

            // Bitmaps that already fit keep their own size; only larger ones are scaled, and never
            // up.
            if (newWidth > parentWidth || newHeight > parentHeight) {
                float difWidth = selectedBitmap.getWidth() / (float) parentWidth;
                float difHeight = selectedBitmap.getHeight() / (float) parentHeight;
                // Dividing by the larger ratio makes both sides fit: a 1200x800 bitmap in a
                // 600x1000 parent gives ratios 2.0 and 0.8, so it becomes 600x400.
                float ratio = Math.max(difWidth, difHeight);
                newWidth = (int) ((float) newWidth / ratio);
                newHeight = (int) ((float) newHeight / ratio);
            }

            // Setting the bitmap and params here, before super.onMeasure, lets the RelativeLayout
            // measure the image at the new size within this same pass.
            mainImageView.setImageBitmap(selectedBitmap);
            mainImageParams.width = newWidth;
            mainImageParams.height = newHeight;

        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FSImageView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
        onConfigurationChangedImpl(newConfig);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->onConfigurationChanged(Landroid/content/res/Configuration;)V");
    }

    protected void onConfigurationChangedImpl(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces onMeasure to run again with the new parent size, which may switch between the
        // landscape and portrait bitmaps.
        requestLayout();
    }

    public void setImages(Bitmap landscapeBitmap, Bitmap portraitBitmap, Bitmap closeBitmap) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->setImages(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FSImageView;->setImages(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;)V");
        setImagesImpl(landscapeBitmap, portraitBitmap, closeBitmap);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->setImages(Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;Landroid/graphics/Bitmap;)V");
    }

    /**
     * Stores both bitmaps for onMeasureImpl; a null close bitmap leaves the default icon and
     * margins as they were.
     */
    public void setImagesImpl(Bitmap landscapeBitmap, Bitmap portraitBitmap, Bitmap closeBitmap) {
        this.landscapeBitmap = landscapeBitmap;
        this.portraitBitmap = portraitBitmap;
        if (closeBitmap != null) {
            closeButton.setBitmap(closeBitmap, true);
            // getMeasuredWidth returns the size from the button's last measure pass, so this is 0
            // if the button has not been measured yet; the bottom margin gets the same negative
            // value.
            closeButtonParams.leftMargin = -closeButton.getMeasuredWidth();
            closeButtonParams.bottomMargin = closeButtonParams.leftMargin;
        }

        // Makes the next measure pass choose and size the new bitmaps.
        requestLayout();
    }

    public void setAgeRestrictions(String ageRestrictions) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->setAgeRestrictions(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FSImageView;->setAgeRestrictions(Ljava/lang/String;)V");
        setAgeRestrictionsImpl(ageRestrictions);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->setAgeRestrictions(Ljava/lang/String;)V");
    }

    public void setAgeRestrictionsImpl(String ageRestrictions) {
        // The label is built and added only once; later calls only change its text.
        if (ageRestrictionsView == null) {
            ageRestrictionsView = new BorderedTextView(getContext());
            ageRestrictionsView.setBorder(1, Color.GRAY);
            ageRestrictionsView.setPadding(dpToPx(2), 0, 0, 0);

            ageRestrictionsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Chained assignment gives both margins 10dp, e.g. 20px at density 2.0.
            ageRestrictionsParams.leftMargin = ageRestrictionsParams.topMargin = dpToPx(10);
            // Anchored to the image's left and top edges, so the label sits inside the image's
            // top-left corner, inset by the margins.
            ageRestrictionsParams.addRule(RelativeLayout.ALIGN_LEFT, baseViewId);
            ageRestrictionsParams.addRule(RelativeLayout.ALIGN_TOP, baseViewId);
            ageRestrictionsView.setLayoutParams(ageRestrictionsParams);

            ageRestrictionsView.setTextColor(0xFFEEEEEE);
            ageRestrictionsView.setBorder(1, 0xFFEEEEEE, dpToPx(3));
            ageRestrictionsView.setBackgroundColor(0x66000000);

            // Added after the image and close button, so it draws above them.
            addView(ageRestrictionsView);
        }
        ageRestrictionsView.setText(ageRestrictions);
    }

    public final IconButton getCloseButton() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->a()Lcom/my/target/core/ui/views/controls/IconButton;");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // When disabled the close button was never built, so a placeholder from DexBridge is
            // returned instead of the field.
            return (IconButton) DexBridge.generateEmptyObject("Lcom/my/target/core/ui/views/controls/IconButton;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FSImageView;->a()Lcom/my/target/core/ui/views/controls/IconButton;");
        IconButton button = getCloseButtonImpl();
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->a()Lcom/my/target/core/ui/views/controls/IconButton;");
        return button;
    }

    public IconButton getCloseButtonImpl() {
        return closeButton;
    }

    public final ImageView getMainImageView() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->b()Landroid/widget/ImageView;");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // The disabled path returns a new ImageView on the application context that is not a
            // child of this layout.
            return new ImageView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/FSImageView;->b()Landroid/widget/ImageView;");
        ImageView view = getMainImageViewImpl();
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->b()Landroid/widget/ImageView;");
        return view;
    }

    public ImageView getMainImageViewImpl() {
        return mainImageView;
    }

    /**
     * Returns 0 when the SDK is disabled.
     */
    private int dpToPx(int dp) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/FSImageView;->a(I)I");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return 0;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/FSImageView;->a(I)I");
        int px = dpToPxImpl(dp);
        instance.stopMeasure("Lcom/my/target/core/ui/views/FSImageView;->a(I)I");
        return px;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: 3dp at density
     * 2.625 is 7.875, which becomes 7px.
     */
    private int dpToPxImpl(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
