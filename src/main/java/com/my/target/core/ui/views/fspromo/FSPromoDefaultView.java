/*
 * Builds a full-screen promo layout from a media view, a vertical view, a bottom panel, an icon, a
 * call-to-action button, a close button and a progress wheel, and passes playback commands on to
 * the media view. The constructor creates and stacks the children, setBanner sizes and fills them
 * for one banner, and onOrientationChanged switches between the vertical view and the panel and
 * moves the button. Play, resume, pause and stop move the button into or out of the panel before
 * acting on the media view. Each overriding method first checks DexBridge.isSDKEnabled and returns
 * a default when it is off; apart from onMeasure, each also wraps its body in StartTimeStats start
 * and stop measures.
 */
package com.my.target.core.ui.views.fspromo;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.my.target.core.models.banners.Banner2;
import com.my.target.core.models.banners.VideoBanner;
import com.my.target.core.resources.ImageResources;
import com.my.target.core.ui.views.CacheImageView;
import com.my.target.core.ui.views.controls.IconButton;
import com.my.target.core.ui.views.video.VideoProgressWheel;
import com.my.target.core.ui.views.video.VideoTextureView;
import com.my.target.core.utils.DensityScaler;
import com.my.target.nativeads.models.ImageData;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class FSPromoDefaultView extends FSPromoView {

    /**
     * Child view ids shared by all instances. They stay 0 unless the static block runs with the
     * SDK enabled, and the layout rules below refer to them.
     */
    private static int mediaViewId = 0;
    private static int verticalViewId = 0;
    private static int panelViewId = 0;
    /**
     * Computed before the gate in the constructor, so it is set even when the constructor returns
     * early; it is passed to the vertical and media views.
     */
    private final boolean isLargeScreen;
    /**
     * Not added in the constructor; setBanner adds it the first time it has no parent.
     */
    private IconButton closeButton;

    /**
     * Placed by the layout rules in onOrientationChanged and handed to the panel through
     * showButton, hideButton and updateButton. setOnCTAClickListener gives its listener to the
     * vertical view and the panel, not to this field.
     */
    private IconButton ctaButton;

    private CacheImageView iconImage;

    private FSPromoMediaView mediaView;
    private FSPromoPanelView panelView;

    /**
     * Also added in setBanner rather than in the constructor; it stays hidden until setTimeChanged
     * reports playback time.
     */
    private VideoProgressWheel progressWheel;

    /**
     * Turns the dp sizes used in setBanner into pixels, and is shared with the vertical, media and
     * panel views.
     */
    private DensityScaler scaler;

    private FSPromoVerticalView verticalView;

    static {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.my.target")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.my.target",
                    "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><clinit>()V");
            // The ids are generated only when the SDK is enabled; otherwise every setId call below
            // receives 0.
            mediaViewId = DensityScaler.generateViewId();
            verticalViewId = DensityScaler.generateViewId();
            panelViewId = DensityScaler.generateViewId();
            instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><clinit>()V");
        }
    }

    /**
     * The stop measure here pairs with the start made by startMeasureIfSDKEnabled in the private
     * constructor, so it covers the whole build of the children.
     */
    public FSPromoDefaultView(Context context) {
        this(context, logConstruction());
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><init>(Landroid/content/Context;)V");
    }

    // Logs before the delegated constructor runs
    private static StartTimeStats logConstruction() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * When startMeasureIfSDKEnabled returns false, this returns right after super, leaving scaler
     * and every child field null.
     */
    private FSPromoDefaultView(Context context, StartTimeStats stats) {
        super(context);
        // Only large and extra-large screens count as large.
        this.isLargeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;-><init>(Landroid/content/Context;)V")) {
            return;
        }
        this.scaler = new DensityScaler(context);
        this.iconImage = new CacheImageView(context);
        this.iconImage.setContentDescription("fsic");
        this.verticalView = new FSPromoVerticalView(context, this.scaler, this.isLargeScreen);
        this.verticalView.setId(verticalViewId);
        this.mediaView = new FSPromoMediaView(context, this.scaler, this.isLargeScreen);
        this.mediaView.setId(mediaViewId);
        this.closeButton = new IconButton(context);
        this.closeButton.setContentDescription("fscl");
        this.progressWheel = new VideoProgressWheel(context);
        this.progressWheel.setContentDescription("Progress Wheel");
        // Built here but applied only when the vertical view is added with it further down.
        RelativeLayout.LayoutParams verticalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The vertical view fills the space under the media view.
        verticalParams.addRule(RelativeLayout.BELOW, mediaViewId);
        this.panelView = new FSPromoPanelView(context, this.scaler);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The panel is pinned to the bottom edge.
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.panelView.setLayoutParams(panelParams);
        this.panelView.setId(panelViewId);
        this.ctaButton = new IconButton(context);
        this.ctaButton.setId(ctaButtonId);
        // Inserting at index 0 puts each child before the ones added earlier, so the list ends up
        // as media, vertical, icon, panel. Later children draw on top, so the panel draws over the
        // icon, and the icon draws over the vertical and media views.
        this.addView(this.panelView, 0);
        this.addView(this.iconImage, 0);
        this.addView(this.verticalView, 0, verticalParams);
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The media params carry no rule, so the media view sits at the top-left, and the vertical
        // view's BELOW rule hangs off its id.
        this.addView(this.mediaView, 0, mediaParams);
        // Appended last, so the button draws above the four children; the close button and wheel
        // added in setBanner come after it.
        this.addView(this.ctaButton);
    }

    /**
     * Passes straight to the media view's release.
     */
    @Override // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void releaseMedia() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a()V");
        this.mediaView.release();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a()V");
    }

    /**
     * The position is passed to the media view unchanged.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void seekTo(int position) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(I)V");
        this.mediaView.seekTo(position);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(I)V");
    }

    /**
     * The button is hidden and the close button shown before stopVideo(false) hides the wheel,
     * calls the panel's showButton and stops the media. Only after that does the media view show
     * the completed state for the banner.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void onVideoCompleted(Banner2 banner) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Lcom/my/target/core/models/banners/h;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Lcom/my/target/core/models/banners/h;)V");
        this.ctaButton.setVisibility(View.GONE);
        this.closeButton.setVisibility(View.VISIBLE);
        this.stopVideo(false);
        this.mediaView.showCompleted(banner);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Lcom/my/target/core/models/banners/h;)V");
    }

    /**
     * Shared by pause-like paths: the wheel is hidden, the panel gets the button back, and the
     * stats flag goes to the media view's stop.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void stopVideo(boolean stats) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Z)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Z)V");
        this.progressWheel.setVisibility(View.GONE);
        this.panelView.showButton(this.ctaButton);
        this.mediaView.stop(stats);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->a(Z)V");
    }

    /**
     * super runs in both gate branches, so the base class sees every orientation change even when
     * the SDK is off.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    protected final void onOrientationChanged(int orientation) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onOrientationChanged(orientation);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b(I)V");
        super.onOrientationChanged(orientation);
        // Orientation 1 shows the vertical view and icon and hides the panel; any other value does
        // the reverse. In both branches the button is placed above whichever of the vertical view
        // or panel is visible, at the parent's end or right edge.
        if(orientation == 1) {
            this.verticalView.setVisibility(View.VISIBLE);
            this.panelView.setVisibility(View.GONE);
            this.iconImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // ALIGN_PARENT_END follows layout direction. Older versions fall back to
            // ALIGN_PARENT_RIGHT.
            ctaParams.addRule(RelativeLayout.ABOVE, verticalViewId);
            if(DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                ctaParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            }
            else {
                ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            this.ctaButton.setLayoutParams(ctaParams);
            // Only this branch calls showButton right away; the other branch updates the button
            // only while media plays.
            this.panelView.showButton(this.ctaButton);
        }
        else {
            this.verticalView.setVisibility(View.GONE);
            this.panelView.setVisibility(View.VISIBLE);
            this.iconImage.setVisibility(View.GONE);
            // The update is posted so it runs after this call returns, once the new visibility and
            // button params have been set.
            if(this.mediaView.isPlaying()) {
                this.post(new Runnable() {
                    @Override
                    public final void run() {
                        panelView.updateButton(ctaButton);
                    }
                });
            }

            RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ctaParams.addRule(RelativeLayout.ABOVE, panelViewId);
            if(DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                ctaParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
            }
            else {
                ctaParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            this.ctaButton.setLayoutParams(ctaParams);
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b(I)V");
    }

    /**
     * Returns false when the gate is off, otherwise whatever the media view reports.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final boolean isVideoPaused() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b()Z");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b()Z");
        boolean paused = this.mediaView.isPaused();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->b()Z");
        return paused;
    }

    /**
     * With the gate off this returns a placeholder from DexBridge.generateEmptyObject, not the
     * real button.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final IconButton getCtaButton() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->c()Lcom/my/target/core/ui/views/controls/IconButton;");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return (IconButton) DexBridge.generateEmptyObject("Lcom/my/target/core/ui/views/controls/IconButton;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->c()Lcom/my/target/core/ui/views/controls/IconButton;");
        IconButton button = this.ctaButton;
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->c()Lcom/my/target/core/ui/views/controls/IconButton;");
        return button;
    }

    /**
     * The panel hides the button before playback starts; pauseVideo and stopVideo reverse this
     * with showButton.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void playVideo() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->d()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->d()V");
        this.panelView.hideButton(this.ctaButton);
        this.mediaView.play();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->d()V");
    }

    /**
     * Same button handling as playVideo, but the media view resumes instead of starting.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void resumeVideo() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->e()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->e()V");
        this.panelView.hideButton(this.ctaButton);
        this.mediaView.resume();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->e()V");
    }

    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void onDismiss() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->f()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->f()V");
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->f()V");
    }

    /**
     * Only changes visibility; the next setBanner hides the button again.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void showCloseButton() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->g()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->g()V");
        this.closeButton.setVisibility(View.VISIBLE);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->g()V");
    }

    /**
     * Returns false when the gate is off, otherwise the media view's playing state.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final boolean isVideoPlaying() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->h()Z");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->h()Z");
        boolean playing = this.mediaView.isPlaying();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->h()Z");
        return playing;
    }

    /**
     * Mirrors playVideo: the panel gets the button back before the media pauses.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public final void pauseVideo() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->i()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->i()V");
        this.panelView.showButton(this.ctaButton);
        this.mediaView.pause();
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->i()V");
    }

    /**
     * With the gate off the view measures 0 by 0 and takes no space; this method neither logs nor
     * times.
     */
    @Override  // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Lays out and fills every child for one banner. It can run more than once, because the close
     * button and wheel are added only when they have no parent and the media view is reset before
     * each setup.
     */
    @Override
    public void setBanner(Banner2 banner) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.setBanner(banner);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
        super.setBanner(banner);
        // The wheel starts hidden for each banner and appears on the first setTimeChanged.
        this.progressWheel.setVisibility(View.GONE);
        // For example, if dpToPx(28) gives 56 px, the wheel is 56 by 56 px with dpToPx(10) top and
        // left margins.
        RelativeLayout.LayoutParams wheelParams = new RelativeLayout.LayoutParams(this.scaler.dpToPx(28), this.scaler.dpToPx(28));
        // The wheel sits 10 scaled units in from the top-left corner.
        wheelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        wheelParams.topMargin = this.scaler.dpToPx(10);
        wheelParams.leftMargin = this.scaler.dpToPx(10);
        this.progressWheel.setLayoutParams(wheelParams);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Hidden for each new banner; showCloseButton or onVideoCompleted makes it visible.
        this.closeButton.setVisibility(View.GONE);
        VideoBanner videoBanner = banner.getVideoBanner();
        // A banner without video hides the button; nothing here makes it visible again when a
        // video is present.
        if (videoBanner == null) {
            this.ctaButton.setVisibility(View.GONE);
        }
        this.closeButton.setLayoutParams(closeParams);
        // Adding a view that already has a parent makes addView throw IllegalStateException, so
        // this check lets setBanner run again safely.
        if (this.closeButton.getParent() == null) {
            if (this.closeButton != null) {
                this.addView(this.closeButton);
            }
        }
        if (this.progressWheel.getParent() == null) {
            if (this.progressWheel != null) {
                this.addView(this.progressWheel);
            }
        }
        // Full screen pixel size from the default display, given to the panel and vertical view
        // before their own setBanner calls.
        WindowManager windowManager = (WindowManager) getContext().getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.panelView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        this.panelView.setBanner(banner);
        this.verticalView.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        this.verticalView.setBanner(banner);
        // reset is called before setup on every banner, so the media view always gets a fresh
        // setup call.
        this.mediaView.reset();
        this.mediaView.setup(banner);
        ImageData closeIcon = banner.getCloseIcon();
        // The banner's own close icon is used when it has bitmap data (flag true). Otherwise an
        // icon of dpToPx(28) is generated (flag false); if that returns null, the button keeps any
        // bitmap it had before.
        if (closeIcon != null && closeIcon.getData() != null) {
            this.closeButton.setBitmap(closeIcon.getData(), true);
        } else {
            Bitmap bitmap = ImageResources.createCloseIcon(this.scaler.dpToPx(28));
            if (bitmap != null) {
                this.closeButton.setBitmap(bitmap, false);
            }
        }
        ImageData icon = banner.getIcon();
        int width;
        int height;
        // A missing icon counts as 0 by 0, which skips the sizing below and leaves wrap_content
        // with only the dpToPx(4) bottom margin.
        if (icon != null) {
            width = icon.getWidth();
            height = icon.getHeight();
        } else {
            height = 0;
            width = 0;
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconParams.bottomMargin = this.scaler.dpToPx(4);
        if (width != 0 && height != 0) {
            int iconWidth = this.scaler.dpToPx(64);
            // The height keeps the icon's aspect ratio at a fixed width. An icon 200 by 100 with
            // dpToPx(64) equal to 128 gets 100 / 200 * 128 = 64 px; the float cast keeps the ratio
            // from truncating to 0.
            int iconHeight = (int) ((float) height / width * this.scaler.dpToPx(64));
            iconParams.width = iconWidth;
            iconParams.height = iconHeight;
            // on larger screens the icon overlaps the media view by half its height
            if (metrics.widthPixels + metrics.heightPixels >= 1280) {
                // A 720 by 1280 screen sums to 2000, so a 64 px icon gets a bottom margin of -32.
                // A 320 by 480 screen sums to 800 and keeps the dpToPx(4) margin.
                iconParams.bottomMargin = -iconHeight / 2;
            }
        }
        // The icon's bottom edge lines up with the media view's bottom.
        // It is then raised by the bottom margin, or pulled down by a negative one.
        iconParams.addRule(RelativeLayout.ALIGN_BOTTOM, mediaViewId);
        // From JELLY_BEAN_MR2 on, the margin is set as start margin, so it follows layout direction.
        // Below that it is a plain left margin.
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            iconParams.setMarginStart(this.scaler.dpToPx(20));
        } else {
            iconParams.leftMargin = this.scaler.dpToPx(20);
        }
        this.iconImage.setLayoutParams(iconParams);
        // With no icon, no bitmap is set, and the view keeps whatever image it had.
        if (icon != null) {
            this.iconImage.setImageBitmap(icon.getData());
        }
        // Autoplay starts the media at once. The button update is posted so it runs after
        // setBanner returns, once every child has its new banner and params.
        if (videoBanner != null && videoBanner.isAutoPlay()) {
            this.mediaView.play();
            this.post(new Runnable() {
                @Override
                public final void run() {
                    panelView.updateButton(ctaButton);
                }
            });
        }
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
    }

    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public void setCloseListener(View.OnClickListener onClickListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setCloseListener(Landroid/view/View$OnClickListener;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setCloseListener(Landroid/view/View$OnClickListener;)V");
        this.closeButton.setOnClickListener(onClickListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setCloseListener(Landroid/view/View$OnClickListener;)V");
    }

    /**
     * The same listener goes to both the vertical view and the panel, so it works in either
     * orientation branch.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public void setOnCTAClickListener(View.OnClickListener ctaListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");
        this.verticalView.setOnCTAClickListener(ctaListener);
        this.panelView.setOnCTAClickListener(ctaListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");
    }

    /**
     * The listener goes to the media view only.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public void setOnVideoClickListener(FSPromoView.OnVideoClickListener onVideoClickListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnVideoClickListener(Lcom/my/target/core/ui/views/fspromo/FSPromoView$b;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnVideoClickListener(Lcom/my/target/core/ui/views/fspromo/FSPromoView$b;)V");
        this.mediaView.setOnMediaClickListener(onVideoClickListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setOnVideoClickListener(Lcom/my/target/core/ui/views/fspromo/FSPromoView$b;)V");
    }

    /**
     * Each call shows the wheel. The fraction is set only when duration is above 0, but the digit
     * is always set. For example, duration 15 and time 4.3 give progress 0.2867 and digit (int)
     * 11.7 = 11, while duration 0 and time 0 give digit 1.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public void setTimeChanged(float timeChanged) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setTimeChanged(F)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setTimeChanged(F)V");
        this.progressWheel.setVisibility(View.VISIBLE);
        if(duration > 0.0f) {
            this.progressWheel.setProgress(timeChanged / duration);
        }

        this.progressWheel.setDigit((int)(duration - timeChanged + 1.0f));
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setTimeChanged(F)V");
    }

    /**
     * The listener goes to the media view only.
     */
    @Override  // com.my.target.core.ui.views.fspromo.FSPromoView
    public void setVideoListener(VideoTextureView.Listener videoListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setVideoListener(Lcom/my/target/core/ui/views/video/VideoTextureView$a;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setVideoListener(Lcom/my/target/core/ui/views/video/VideoTextureView$a;)V");
        this.mediaView.setVideoListener(videoListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoDefaultView;->setVideoListener(Lcom/my/target/core/ui/views/video/VideoTextureView$a;)V");
    }
}
