/*
 * A full-screen slider view for appwall banners: a RelativeLayout that stacks a FrameLayout
 * holding the banner recycler, a row of page dots pinned to the bottom, and a close button. Each
 * public entry point logs, checks DexBridge.isSDKEnabled for "com.my.target", brackets the work
 * with StartTimeStats measurements, and hands off to a matching do* method that does the real
 * work. The constructor builds and attaches the children only when the SDK check passes.
 * setSectionBanners fills the icon, colours, dots and cards. doOnMeasure switches margins between
 * portrait and landscape layouts.
 */
package com.my.target.core.ui.views.fsslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.my.target.core.models.banners.SliderBanner;
import com.my.target.core.models.sections.SliderSection;
import com.my.target.core.resources.ImageResources;
import com.my.target.core.ui.views.PageDotsView;
import com.my.target.core.ui.views.controls.IconButton;
import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

public class FSSliderAppwallAdView extends RelativeLayout {

    private static final int BANNER_ELEMENT_PADDING = 16;
    private static final int CLOSE_BUTTON_SIZE = 36;
    private static final int CONTENT_VERTICAL_PADDING = 12;
    private static final int DOTS_HEIGHT = 8;
    private static final int DOTS_PADDING_LANDSCAPE = 6;
    /**
     * The three child ids stay 0 unless initViewIds runs from the static block, which happens only
     * when the SDK is enabled at class load.
     */
    private static int recyclerViewId;
    private static int dotsViewId;
    private static int closeButtonId;

    private FrameLayout contentContainer;
    private PageDotsView pageDots;
    private RelativeLayout.LayoutParams pageDotsParams;
    private IconButton closeButton;
    private RelativeLayout.LayoutParams closeButtonParams;
    private RelativeLayout.LayoutParams containerParams;
    private FSSliderRecyclerView recyclerView;
    /**
     * Starts at 0, which matches neither mode 1 (portrait) nor mode 2 (landscape), so the first
     * measure pass always applies margins.
     */
    private int layoutMode;
    private DensityScaler dpHelper;

    static {
        recyclerViewId = 0;
        dotsViewId = 0;
        closeButtonId = 0;
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.my.target")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.my.target",
                    "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><clinit>()V");
            initViewIds();
            instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><clinit>()V");
        }
    }

    /**
     * Takes three fresh ids from DensityScaler.generateViewId so the RelativeLayout rules, such as
     * ABOVE dotsViewId, can refer to the children.
     */
    static void initViewIds() {
        recyclerViewId = DensityScaler.generateViewId();
        dotsViewId = DensityScaler.generateViewId();
        closeButtonId = DensityScaler.generateViewId();
    }

    public FSSliderAppwallAdView(Context context) {
        // logConstructorCall is evaluated as an argument, so its logging runs before the private
        // constructor, since this() must be the first statement.
        this(context, logConstructorCall());
        // Runs after the private constructor returns, closing the measurement that
        // startMeasureIfSDKEnabled opened there.
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><init>(Landroid/content/Context;)V");
    }

    private static StartTimeStats logConstructorCall() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * The stats parameter is not read here; it only carries the result of logConstructorCall into
     * this chained call.
     */
    private FSSliderAppwallAdView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><init>(Landroid/content/Context;)V");
        // Child views are only created while the SDK is enabled
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;-><init>(Landroid/content/Context;)V")) {
            // On this early return every child field stays null, so the do* methods have nothing
            // to act on.
            return;
        }

        dpHelper = new DensityScaler(context);

        pageDots = new PageDotsView(context);
        closeButton = new IconButton(context);
        contentContainer = new FrameLayout(context);

        recyclerView = new FSSliderRecyclerView(context);
        // The id is set so the recycler is addressable in the hierarchy; it is generated once per
        // class, so every instance shares it.
        recyclerView.setId(recyclerViewId);

        closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeButton.setId(closeButtonId);

        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        recyclerParams.gravity = Gravity.CENTER;

        recyclerView.setLayoutParams(recyclerParams);

        pageDotsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These two rules center the dots horizontally and pin them to the bottom.
        pageDotsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pageDotsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        pageDots.setId(dotsViewId);

        // Fills the parent but is placed ABOVE the dots, so the cards end where the dot row
        // begins.
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.ABOVE, dotsViewId);

        FrameLayout fsSliderContainer = contentContainer;

        FSSliderRecyclerView recycler = recyclerView;
        if (recycler != null) {
            // Children are added in order container, dots, close button; later children draw on
            // top, so the close button overlaps the cards.
            fsSliderContainer.addView(recycler);
        }

        FrameLayout fsSliderContainer2 = contentContainer;

        if (fsSliderContainer2 != null) {
            addView(fsSliderContainer2);
        }

        PageDotsView pageIndicator = pageDots;

        if (pageIndicator != null) {
            addView(pageIndicator);
        }

        IconButton closeButton2 = closeButton;

        if (closeButton2 != null) {
            addView(closeButton2);
        }
    }

    public final void setCurrentPage(int i) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(I)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(I)V");
        // Delegates to doSetCurrentPage, which selects the dot at index i; it assumes initDots
        // already ran for enough pages.
        doSetCurrentPage(i);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(I)V");
    }

    public void doSetCurrentPage(int i) {
        pageDots.selectDot(i);
    }

    public final void setSectionBanners(SliderSection section, ArrayList<SliderBanner> banners) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(Lcom/my/target/core/models/sections/e;Ljava/util/ArrayList;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(Lcom/my/target/core/models/sections/e;Ljava/util/ArrayList;)V");
        doSetSectionBanners(section, banners);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->a(Lcom/my/target/core/models/sections/e;Ljava/util/ArrayList;)V");
    }

    public void doSetSectionBanners(SliderSection section, ArrayList<SliderBanner> banners) {

        // A section-supplied close icon wins when both it and its bitmap are non-null; setBitmap
        // then gets true.
        if (section.getCloseIcon() != null
                && section.getCloseIcon().getBitmap() != null) {
            closeButton.setBitmap(section.getCloseIcon().getBitmap(), true);

        } else {
            // Otherwise a built-in close icon is drawn at CLOSE_BUTTON_SIZE, 36 dp converted to
            // pixels, and passed with false.
            Bitmap closeButtonBitmap = ImageResources.getCloseIcon(dpHelper.dpToPx(CLOSE_BUTTON_SIZE));
            closeButton.setBitmap(closeButtonBitmap, false);
        }

        // The same section colour fills this view's background and is also handed to the recycler
        // for the cards.
        setBackgroundColor(section.getBackgroundColor());

        int pages = banners.size();

        // Dots only make sense with two or more pages; with 0 or 1 banner the dot row is hidden
        // with GONE instead of initialised.
        if (pages > 1) {
            pageDots.initDots(pages, section.getActiveDotColor(), section.getDotColor());
        } else {
            pageDots.setVisibility(GONE);
        }

        // The recycler receives the same list, so dot count and card count match.
        recyclerView.setBanners(banners, section.getBackgroundColor());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            // When the SDK is disabled, super still measures the children, then the size is forced
            // to 0 by 0, so the view takes no space.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->onMeasure(II)V");
        doOnMeasure(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->onMeasure(II)V");
    }

    protected void doOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int curLayoutMode;
        // Width over height picks the mode. For example, 1080 by 1920 gives 0.5625, which is mode
        // 1 (portrait), and 1920 by 1080 gives about 1.78, which is mode 2 (landscape). A height
        // of 0 gives Infinity for a positive width (mode 2), or NaN when both are 0, which fails
        // the comparison (mode 1).
        float aspectRatio = MeasureSpec.getSize(widthMeasureSpec) / ((float) MeasureSpec.getSize(heightMeasureSpec));

        if (aspectRatio > 1f) {
            curLayoutMode = 2;
        } else {
            curLayoutMode = 1;
        }

        // Params are rebuilt only when the mode changes, so repeated measure passes do not
        // reassign layout params.
        if (curLayoutMode != this.layoutMode) {
            this.layoutMode = curLayoutMode;

            if (layoutMode == 1) {
                pageDotsParams.setMargins(0, dpHelper.dpToPx(CONTENT_VERTICAL_PADDING), 0,
                        dpHelper.dpToPx(BANNER_ELEMENT_PADDING));

                // The portrait top margin of 8 + 12 + 36 = 56 dp leaves room for the dot height,
                // padding and the close button above the cards.
                containerParams.topMargin = dpHelper.dpToPx(DOTS_HEIGHT + CONTENT_VERTICAL_PADDING + CLOSE_BUTTON_SIZE);

                closeButtonParams.setMargins(0, 0, 0, 0);

            } else {
                pageDotsParams.setMargins(0, dpHelper.dpToPx(DOTS_PADDING_LANDSCAPE), 0,
                        dpHelper.dpToPx(DOTS_HEIGHT));

                // Landscape uses a flat 28 dp top margin.
                containerParams.topMargin = dpHelper.dpToPx(28);

                // Negative margins of -4 and -8 dp pull the close button up and left, toward the
                // corner.
                closeButtonParams.setMargins(dpHelper.dpToPx(-4), dpHelper.dpToPx(-8), 0, 0);
            }

            // Setting the params again after mutating them makes the new margins take effect
            // before super.onMeasure below measures the children.
            contentContainer.setLayoutParams(containerParams);
            pageDots.setLayoutParams(pageDotsParams);
            closeButton.setLayoutParams(closeButtonParams);
        }
        // Runs in both branches, so children are always measured with whichever margins are
        // current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCloseClickListener(OnClickListener closeClickListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setCloseClickListener(Landroid/view/View$OnClickListener;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setCloseClickListener(Landroid/view/View$OnClickListener;)V");
        doSetCloseClickListener(closeClickListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setCloseClickListener(Landroid/view/View$OnClickListener;)V");
    }

    public void doSetCloseClickListener(OnClickListener closeClickListener) {
        // Only the close button gets this listener; clicks elsewhere go to the card listener set
        // on the recycler.
        closeButton.setOnClickListener(closeClickListener);
    }

    public void setFSSliderCardListener(FSSliderRecyclerView.FSSliderCardListener cardListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setFSSliderCardListener(Lcom/my/target/core/ui/views/fsslider/FSSliderRecyclerView$FSSliderCardListener;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setFSSliderCardListener(Lcom/my/target/core/ui/views/fsslider/FSSliderRecyclerView$FSSliderCardListener;)V");
        doSetFSSliderCardListener(cardListener);
        instance.stopMeasure("Lcom/my/target/core/ui/views/fsslider/FSSliderAppwallAdView;->setFSSliderCardListener(Lcom/my/target/core/ui/views/fsslider/FSSliderRecyclerView$FSSliderCardListener;)V");
    }

    public void doSetFSSliderCardListener(FSSliderRecyclerView.FSSliderCardListener cardListener) {
        // Forwarded unchanged to the recycler, which owns the card views.
        recyclerView.setFsSliderCardListener(cardListener);
    }

}
