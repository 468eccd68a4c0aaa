/*
 * Builds and fills a full-screen promo panel in code: a translucent bar with an icon on the start
 * side, a call-to-action button on the end side, and between them a content block holding the
 * title with its age badge, a rating row or domain line, a description and an optional disclaimer.
 * The constructor only creates the child views; a(int, int) styles them, sets their layout rules
 * and adds them, and setBanner then copies a banner's data into them and adjusts sizes. Each
 * public step is wrapped in DexBridge and StartTimeStats calls and returns early when DexBridge
 * reports the SDK disabled. The a, b and c methods that take views forward to the shared
 * viewsController.
 */
package com.my.target.core.ui.views.fspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.core.models.banners.Banner2;
import com.my.target.core.ui.views.CacheImageView;
import com.my.target.core.ui.views.TextViewWithAgeView;
import com.my.target.core.utils.DensityScaler;
import com.my.target.nativeads.views.StarsRatingView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The only constructors take a Context plus a DensityScaler, so the lint warning about a missing
 * XML-inflation constructor is suppressed and the panel can only be created in code.
 */
@SuppressLint("ViewConstructor")
public class FSPromoPanelView extends RelativeLayout {
    /**
     * View ids shared by every instance; RelativeLayout resolves rules among siblings of one
     * parent, so panels can reuse the same ids. They are generated in the static block only when
     * DexBridge reports the SDK enabled, and stay 0 otherwise.
     */
    private static int imageId = 0;
    private static int ageRestrictionsId = 0;
    private static int ctaButtonId = 0;
    private static int descriptionId = 0;
    private static int titleId = 0;
    // true if main content clickable
    private boolean clickable;
    // stars
    private StarsRatingView starsRatingView;
    private TextView votesView;
    private TextView disclaimerView;
    private TextView domainView;
    private LinearLayout ratingLayout;
    private TextViewWithAgeView titleView;
    private TextView descriptionView;
    // buttons and images
    private CacheImageView iconImage;
    private Button ctaButton;
    private RelativeLayout contentLayout;
    /**
     * Every pixel size in the panel comes from its dpToPx.
     */
    private DensityScaler displayUtils;
    /**
     * Both parameter objects are kept as fields because setBanner and its posted Runnable change
     * margins and sizes after a(int, int) has created them.
     */
    private RelativeLayout.LayoutParams ctaLayoutParams;
    private RelativeLayout.LayoutParams imageLayoutParams;
    // controls views
    private a viewsController;

    /**
     * Creates the children but neither styles nor attaches them. If startMeasureIfSDKEnabled
     * returns false, all child fields and viewsController stay null.
     */
    private FSPromoPanelView(Context context, DensityScaler displayUtils, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;)V")) return;

        this.displayUtils = displayUtils;
        this.ctaButton = new Button(context);
        this.iconImage = new CacheImageView(context);
        this.titleView = new TextViewWithAgeView(context);
        this.descriptionView = new TextView(context);
        this.contentLayout = new RelativeLayout(context);
        this.disclaimerView = new TextView(context);
        this.ratingLayout = new LinearLayout(context);
        this.starsRatingView = new StarsRatingView(context);
        this.votesView = new TextView(context);
        this.domainView = new TextView(context);
        // The controller receives the same view instances this panel later lays out, so changes
        // either side makes apply to one shared set of views.
        this.viewsController = new a(this.iconImage, this.ctaButton, this.descriptionView,
                this.disclaimerView, this.ratingLayout, this, this.contentLayout, this.domainView);
    }


    /**
     * Delegates to the private constructor, then stops the measurement that the private
     * constructor's startMeasureIfSDKEnabled call opened.
     */
    public FSPromoPanelView(Context context, DensityScaler displayUtils) {
        this(context, displayUtils, StartTimeStats.getInstance());
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;)V");
    }

    static {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.my.target")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("com.my.target",
                    "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><clinit>()V");

            FSPromoPanelView.imageId = DensityScaler.generateViewId();
            FSPromoPanelView.ageRestrictionsId = DensityScaler.generateViewId();
            FSPromoPanelView.ctaButtonId = DensityScaler.generateViewId();
            FSPromoPanelView.descriptionId = DensityScaler.generateViewId();
            FSPromoPanelView.titleId = DensityScaler.generateViewId();

            startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;-><clinit>()V");
        }
    }

    /**
     * Styles, positions and attaches every child, so it must run exactly once before setBanner:
     * setBanner reads imageLayoutParams, which is created here, and a second call would add
     * children that already have a parent, which Android rejects with an IllegalStateException.
     */
    public final void a(int width, int height) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a(II)V");

        // The controller variant depends on the sum of the two sizes: 720 + 480 = 1200 takes the
        // no-argument call, while 1280 + 720 = 2000 passes 4 dp.
        if (width + height < 1280) {
            viewsController.a();
        } else {
            viewsController.a(displayUtils.dpToPx(4));
        }

        // The panel's own background is translucent black, and the content gets 16 dp side
        // padding.
        setBackgroundColor(0x66000000);
        contentLayout.setPadding(displayUtils.dpToPx(16), 0, displayUtils.dpToPx(16), 0);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // With isSdkAtLeast reporting JELLY_BEAN_MR2 or newer, start/end rules are used, so the
        // content sits between icon and button in either layout direction. Otherwise left/right
        // rules give the same placement for left-to-right layouts.
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            contentParams.addRule(RelativeLayout.END_OF, FSPromoPanelView.imageId);
            contentParams.addRule(RelativeLayout.START_OF, FSPromoPanelView.ctaButtonId);
        } else {
            contentParams.addRule(RelativeLayout.RIGHT_OF, FSPromoPanelView.imageId);
            contentParams.addRule(RelativeLayout.LEFT_OF, FSPromoPanelView.ctaButtonId);
        }

        contentLayout.setLayoutParams(contentParams);

        titleView.setId(titleId);
        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(titleLayoutParams);

        descriptionView.setId(descriptionId);
        descriptionView.setTextColor(0xFFDDDDDD);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descriptionViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Description, domain and rating row are all placed below the title id and do not
        // reference each other. Only one of rating and domain is left visible by setBanner, so
        // they share that slot.
        descriptionViewParams.addRule(RelativeLayout.BELOW, titleId);
        descriptionView.setLayoutParams(descriptionViewParams);

        domainView.setTextColor(0xFF999999);
        RelativeLayout.LayoutParams domainViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        domainView.setVisibility(INVISIBLE);
        domainViewParams.addRule(RelativeLayout.BELOW, titleId);
        domainView.setLayoutParams(domainViewParams);

        // A transparent fill with a 1 px light stroke outlines the disclaimer text.
        GradientDrawable border = new GradientDrawable();
        border.setColor(0);
        border.setStroke(1, 0xFFCCCCCC);

        RelativeLayout.LayoutParams disclaimerlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        disclaimerlp.addRule(RelativeLayout.BELOW, descriptionId);
        disclaimerView.setPadding(displayUtils.dpToPx(4), displayUtils.dpToPx(4), displayUtils.dpToPx(4), displayUtils.dpToPx(4));
        disclaimerView.setBackgroundDrawable(border);
        disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        disclaimerView.setTextColor(0xFFCCCCCC);
        // The disclaimer starts GONE; setBanner only ever turns it on when the banner has
        // disclaimer text.
        disclaimerView.setVisibility(GONE);
        disclaimerView.setLayoutParams(disclaimerlp);

        // The button has a fixed height of 52 dp and a wrapping width kept between the 100 dp
        // minimum and the 200 dp maximum set below. Longer text is ellipsized on one line.
        ctaLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, displayUtils.dpToPx(52));
        ctaLayoutParams.rightMargin = displayUtils.dpToPx(16);
        ctaLayoutParams.topMargin = displayUtils.dpToPx(4);
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            // The button is pinned to the parent's end edge.
            ctaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        } else {
            ctaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        ctaButton.setLayoutParams(ctaLayoutParams);
        ctaButton.setContentDescription("fspc");

        ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams ratingLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ratingLayoutParams.rightMargin = displayUtils.dpToPx(4);
        ratingLayoutParams.addRule(RelativeLayout.BELOW, titleId);
        ratingLayout.setLayoutParams(ratingLayoutParams);
        ratingLayout.setVisibility(INVISIBLE);

        // The stars get a fixed 73 x 12 dp box, with a 4 dp top margin that lowers them slightly
        // relative to the vote count beside them.
        LinearLayout.LayoutParams starsLayoutParams = new LinearLayout.LayoutParams(displayUtils.dpToPx(73),
                displayUtils.dpToPx(12));
        starsLayoutParams.topMargin = displayUtils.dpToPx(4);
        starsLayoutParams.gravity = Gravity.TOP;
        starsRatingView.setLayoutParams(starsLayoutParams);

        LinearLayout.LayoutParams votesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        votesLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        votesView.setTextColor(0xFF999999);
        votesView.setGravity(15);
        votesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        votesView.setLayoutParams(votesLayoutParams);

        iconImage.setId(imageId);
        iconImage.setContentDescription("fspi");

        imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This 16 dp start margin is reduced to 2 dp by setBanner's Runnable when the landscape
        // title does not fit.
        imageLayoutParams.leftMargin = displayUtils.dpToPx(16);

        ctaButton.setId(ctaButtonId);
        ctaButton.setPadding(displayUtils.dpToPx(15), 0, displayUtils.dpToPx(15), 0);
        ctaButton.setMinimumWidth(displayUtils.dpToPx(100));
        // Clearing the transformation method shows the CTA text as given, instead of any
        // transformation, such as all-caps, that the button's theme applies.
        ctaButton.setTransformationMethod(null);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        ctaButton.setMaxWidth(displayUtils.dpToPx(200));
        ctaButton.setSingleLine();
        ctaButton.setEllipsize(TextUtils.TruncateAt.END);

        // The age badge inside the title view gets its own id, a light border and the same
        // translucent background as the panel.
        titleView.getBorderedTextView().setId(ageRestrictionsId);
        titleView.getBorderedTextView().setBorder(1, 0xFF888888);
        titleView.getBorderedTextView().setPadding(displayUtils.dpToPx(2), 0, 0, 0);
        titleView.getBorderedTextView().setTextColor(0xFFEEEEEE);
        titleView.getBorderedTextView().setBorder(1, 0xFFEEEEEE, displayUtils.dpToPx(3));
        titleView.getBorderedTextView().setBackgroundColor(0x66000000);
        ratingLayout.addView(starsRatingView);
        ratingLayout.addView(votesView);
        // Rating row and domain line both end up GONE here, overriding the earlier INVISIBLE;
        // setBanner decides which of them to show.
        ratingLayout.setVisibility(GONE);
        domainView.setVisibility(GONE);
        contentLayout.addView(titleView);
        contentLayout.addView(ratingLayout);
        contentLayout.addView(domainView);
        contentLayout.addView(descriptionView);
        contentLayout.addView(disclaimerView);

        // The content block is added before the icon and button even though its rules name their
        // ids. RelativeLayout resolves those rules at layout time, so the order in which the views
        // are added does not matter for placement.
        addView(contentLayout);
        addView(iconImage);
        addView(ctaButton);

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a(II)V");
    }

    /**
     * Forwards the views to viewsController.c only while this panel is VISIBLE; otherwise the call
     * does nothing.
     */
    public final void a(View... views) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a([Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a([Landroid/view/View;)V");

        if (getVisibility() == View.VISIBLE) {
            viewsController.c(views);
        }

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->a([Landroid/view/View;)V");
    }

    /**
     * Same visibility gate as the public a, but forwards to viewsController.a.
     */
    final void b(View... views) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->b([Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->b([Landroid/view/View;)V");

        if (getVisibility() == View.VISIBLE) {
            viewsController.a(views);
        }

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->b([Landroid/view/View;)V");
    }

    /**
     * Unlike a and b, this forwards to viewsController.b whatever the panel's visibility.
     */
    final void c(View... views) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->c([Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->c([Landroid/view/View;)V");

        viewsController.b(views);

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->c([Landroid/view/View;)V");
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With the SDK disabled, the panel measures as 0 x 0 and takes no space in its parent.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            this.setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Requires a(int, int) to have run first, because it updates the layout parameters and
     * children that method created and attached.
     */
    public void setBanner(Banner2 banner) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setBanner(Lcom/my/target/core/models/banners/h;)V");

        // The clickable flag is only read by setOnCTAClickListener, so that method must run after
        // setBanner for the whole panel's listener to follow this banner.
        this.clickable = banner.j();
        starsRatingView.setRating(banner.getRating());
        votesView.setText(String.valueOf(banner.getVotes()));
        titleView.getTextView().setText(banner.getTitle());
        descriptionView.setText(banner.getDescription());

        String disclaimer = banner.getDisclaimer();
        if (!TextUtils.isEmpty(disclaimer)) {
            disclaimerView.setVisibility(VISIBLE);
            disclaimerView.setText(disclaimer);
        }
        // A null icon sets no bitmap and leaves width and height at 0, which skips the sizing
        // below.
        if (banner.getIcon() != null) {
            iconImage.setImageBitmap(banner.getIcon().getData());
        }
        ctaButton.setText(banner.getCtaText());

        int width = 0;
        int height = 0;
        if (banner.getIcon() != null) {
            width = banner.getIcon().getWidth();
            height = banner.getIcon().getHeight();
        }

        // The width is fixed at displayUtils.dpToPx(64) and the height keeps the icon's aspect ratio,
        // so a 200 x 100 icon gets half that height. The division is done in float before
        // truncating to int. A zero dimension keeps WRAP_CONTENT.
        if (width != 0 && height != 0) {
            imageLayoutParams.width = displayUtils.dpToPx(64);
            imageLayoutParams.height = (int) ((float) height / width * displayUtils.dpToPx(64));
        }
        // Whether or not the icon had a size, the image gets a 4 dp top margin and is pinned to
        // the parent's start, or left on older versions.
        imageLayoutParams.topMargin = displayUtils.dpToPx(4);
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        iconImage.setLayoutParams(imageLayoutParams);
        // A null or empty age string hides the badge entirely rather than showing an empty
        // bordered box.
        if ((banner.getAgeRestrictions() != null) && !banner.getAgeRestrictions().equals("")) {
            titleView.getBorderedTextView().setText(banner.getAgeRestrictions());
        } else {
            titleView.getBorderedTextView().setVisibility(GONE);
        }

        int background = banner.f();
        int color = banner.g();
        int textColor = banner.h();
        // The three values from the banner style the button: the first two go to
        // applyButtonBackground together with a 2 dp size, and the third sets the text color.
        DensityScaler.applyButtonBackground(ctaButton, background, color, displayUtils.dpToPx(2));
        ctaButton.setTextColor(textColor);

        // Putting the literal first makes a null navigation type fall into the domain branch. For
        // "store", the rating row shows only with a nonzero vote count and a rating above 0: 12
        // votes at 4.5 shows it, while 0 votes or a 0.0 rating hides it and calls
        // viewsController.b().
        if ("store".equals(banner.getNavigationType())) {
            // show rating
            if ((banner.getVotes() != 0) && (banner.getRating() > 0.0f)) {
                ratingLayout.setVisibility(VISIBLE);
            } else {
                // hide rating and votes
                ratingLayout.setVisibility(GONE);
                viewsController.b();
            }
        } else {
            // domain title
            ratingLayout.setVisibility(GONE);
            domainView.setText(banner.getDomain());
            domainView.setVisibility(VISIBLE);
        }

        // Unless banner.a() is non-null and its m() is true, both the rating row and the domain
        // line are hidden, overriding whichever the branch above showed.
        if (banner.a() != null && banner.a().m()) {
        } else {
            ratingLayout.setVisibility(GONE);
            domainView.setVisibility(GONE);
        }

        // Posting defers the check until the queued layout has run, when the title's Layout can
        // report where it was cut off. A null Layout or portrait orientation leaves all sizes as
        // they are.
        this.post(new Runnable() {
            @Override
            public void run() {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (titleView.getTextView().getLayout() != null) {
                        int ellipsizePosition = titleView.getTextView().getLayout().getEllipsisStart(0);
                        int textLength = titleView.getTextView().getText().length();
                        float textSize = titleView.getTextView().getTextSize();

                        if (ellipsizePosition != 0 && ellipsizePosition < textLength) {
                            float maxTextSize = displayUtils.b(16);
                            // The text size is scaled by the fraction of text that fit. If 20 of
                            // 40 characters show at 48 px, the candidate size is 20 / 40 * 48 = 24
                            // px.
                            float textSizeByText = (float) ellipsizePosition / textLength * textSize;
                            // The title only shrinks while the result stays above
                            // displayUtils.b(16). Below that floor the title goes to 16 sp and the
                            // description to 14 sp, and the side margins and padding drop to
                            // displayUtils.dpToPx(2) to make room.
                            if (maxTextSize < textSizeByText) {
                                titleView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeByText);
                            } else {
                                ctaLayoutParams.rightMargin = displayUtils.dpToPx(2);
                                ctaLayoutParams.topMargin = displayUtils.dpToPx(4);
                                ctaButton.setLayoutParams(ctaLayoutParams);

                                imageLayoutParams.leftMargin = displayUtils.dpToPx(2);
                                iconImage.setLayoutParams(imageLayoutParams);

                                contentLayout.setPadding(displayUtils.dpToPx(2), 0, displayUtils.dpToPx(2), 0);
                                titleView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        }
                    }
                }
            }
        });

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
    }

    /**
     * The button always gets the listener. The panel itself gets the same listener only when
     * setBanner found the banner clickable, and has its listener cleared otherwise.
     */
    public void setOnCTAClickListener(OnClickListener clickListener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");

        this.ctaButton.setOnClickListener(clickListener);
        if (this.clickable) {
            this.setOnClickListener(clickListener);
        } else {
            this.setOnClickListener(null);
        }

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoPanelView;->setOnCTAClickListener(Landroid/view/View$OnClickListener;)V");
    }

}
