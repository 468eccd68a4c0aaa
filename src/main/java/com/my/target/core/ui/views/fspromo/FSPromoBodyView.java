/*
 * Builds the text body of a full-screen promo: a title, a domain or category line, a row holding a
 * star rating and a vote count, a description and a disclaimer. The constructor creates the child
 * views, applyLayout gives them orientation-dependent margins and attaches them, and setBanner
 * fills them from a Banner2 and picks what is visible and which font sizes apply. Each of these
 * steps, and onMeasure, first asks DexBridge whether the com.my.target SDK is enabled; when it is
 * not, the step does nothing or the view measures as empty. The steps that do run are timed
 * through the shared StartTimeStats instance.
 */
package com.my.target.core.ui.views.fspromo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.core.models.banners.Banner2;
import com.my.target.core.utils.DensityScaler;
import com.my.target.nativeads.views.StarsRatingView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@SuppressLint("ViewConstructor")
public class FSPromoBodyView extends LinearLayout {

    protected TextView title;
    protected TextView domain;
    protected TextView description;
    /**
     * Horizontal row holding ratingView and votes, so hiding this one view hides the whole rating
     * line.
     */
    protected LinearLayout container;
    protected TextView disclaimer;
    protected StarsRatingView ratingView;
    protected TextView votes;

    /**
     * Fixed at construction; setBanner reads it to choose between two sets of text sizes.
     */
    private boolean largeFonts;

    /**
     * Built by applyLayout and null until it runs.
     */
    protected LayoutParams titleParams;
    protected LayoutParams domainParams;
    protected LayoutParams descriptionParams;
    protected LayoutParams containerParams;
    protected LayoutParams starsParams;
    protected LayoutParams disclaimerParams;
    /**
     * Converts every margin and the star size from dp to pixels.
     */
    private DensityScaler dimens;

    public FSPromoBodyView(Context context, DensityScaler dimens, boolean largeFonts) {
        // A call to this(...) must come first in a constructor, so the static beginInit runs the
        // logging and fetches the stats instance before the private constructor's body.
        this(context, dimens, largeFonts, beginInit());
    }

    // Child views are only created while the SDK is enabled; measuring stops once construction ends.
    private FSPromoBodyView(Context context, DensityScaler dimens, boolean largeFonts, StartTimeStats stats) {

        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;Z)V");
        // When this check fails, every child field stays null and dimens and largeFonts keep their
        // defaults.
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;Z)V")) {

            title = new TextView(context);
            domain = new TextView(context);
            description = new TextView(context);
            container = new LinearLayout(context);
            disclaimer = new TextView(context);
            ratingView = new StarsRatingView(context);
            votes = new TextView(context);

            this.dimens = dimens;
            this.largeFonts = largeFonts;
        }
        // Runs on both branches, so the measurement started in the check above is always closed.
        stats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;Z)V");
    }

    /**
     * Supplies the StartTimeStats instance that the private constructor uses to stop its
     * measurement.
     */
    private static StartTimeStats beginInit() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;-><init>(Landroid/content/Context;Lcom/my/target/core/utils/l;Z)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Setup layout parameters for the view based on the view orientation.
     */
    final void applyLayout(boolean isPortrait) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->a(Z)V");
        // Leaving here keeps every LayoutParams field null and adds no children.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->a(Z)V");

        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(0xFF000000);
        titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.leftMargin = dimens.dpToPx(8);
        titleParams.rightMargin = dimens.dpToPx(8);
        // Landscape gets a larger gap above the title: 32dp against 4dp in portrait.
        if (isPortrait) {
            titleParams.topMargin = dimens.dpToPx(4);
        } else {
            titleParams.topMargin = dimens.dpToPx(32);
        }
        title.setLayoutParams(titleParams);

        domainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        domainParams.gravity = Gravity.CENTER_HORIZONTAL;
        domain.setLayoutParams(domainParams);

        description.setGravity(Gravity.CENTER_HORIZONTAL);
        description.setTextColor(0xFF000000);
        descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (isPortrait) {
            descriptionParams.topMargin = dimens.dpToPx(4);
        } else {
            descriptionParams.topMargin = dimens.dpToPx(8);
        }
        descriptionParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Portrait uses narrower side margins, 4dp per side instead of 16dp, and the disclaimer
        // below follows the same rule.
        if (isPortrait) {
            descriptionParams.leftMargin = dimens.dpToPx(4);
            descriptionParams.rightMargin = dimens.dpToPx(4);
        } else {
            descriptionParams.leftMargin = dimens.dpToPx(16);
            descriptionParams.rightMargin = dimens.dpToPx(16);
        }
        description.setLayoutParams(descriptionParams);

        container.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(containerParams);

        // The rating bar has a fixed 73dp by 12dp size rather than wrapping its content.
        starsParams = new LayoutParams(dimens.dpToPx(73), dimens.dpToPx(12));
        starsParams.topMargin = dimens.dpToPx(4);
        starsParams.rightMargin = dimens.dpToPx(4);
        ratingView.setLayoutParams(starsParams);

        votes.setTextColor(0xFF999999);
        votes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        disclaimer.setTextColor(0xFF999999);
        disclaimer.setGravity(Gravity.CENTER_HORIZONTAL);
        disclaimerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        disclaimerParams.gravity = Gravity.CENTER_HORIZONTAL;
        if (isPortrait) {
            disclaimerParams.leftMargin = dimens.dpToPx(4);
            disclaimerParams.rightMargin = dimens.dpToPx(4);
        } else {
            disclaimerParams.leftMargin = dimens.dpToPx(16);
            disclaimerParams.rightMargin = dimens.dpToPx(16);
        }
        disclaimerParams.gravity = Gravity.CENTER_HORIZONTAL;
        disclaimer.setLayoutParams(disclaimerParams);

        // Children are added in this order: title, domain, rating row, description, disclaimer.
        // Because addView rejects a view that already has a parent, applyLayout is meant to run
        // once per instance.
        if (title != null) {
            addView(title);
        }
        if (domain != null) {
            addView(domain);
        }
        if (container != null) {
            addView(container);
        }
        if (description != null) {
            addView(description);
        }
        if (disclaimer != null) {
            addView(disclaimer);
        }
        // Rating and votes go into the row rather than this view, so the row's visibility in
        // setBanner controls both.
        if (ratingView != null){
            container.addView(ratingView);
        }
        if (votes != null){
            container.addView(votes);
        }

        stats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->a(Z)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reporting a 0 by 0 size means the view takes no space while the SDK is disabled.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            setMeasuredDimension(0, 0);
            return;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setBanner(Banner2 banner) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->setBanner(Lcom/my/target/core/models/banners/h;)V");

        title.setText(banner.getTitle());
        description.setText(banner.getDescription());
        ratingView.setRating(banner.getRating());
        // The vote count is shown as a plain number, for example 1520 becomes "1520".
        votes.setText(String.valueOf(banner.getVotes()));

        final String navigationType = banner.getNavigationType();
        // Comparing from the literal side means a null navigation type falls through to the else
        // branch.
        if ("store".equals(navigationType)) {

            final String category = banner.getCategory();
            final String subcategory = banner.getSubcategory();

            // Joins category and subcategory: "Games" and "Puzzle" give "Games, Puzzle"; an empty
            // category with "Puzzle" gives "Puzzle"; two empty values leave the text empty and
            // hide the domain line.
            String categoryText = "";
            if (!TextUtils.isEmpty(category)) {
                categoryText += category;
            }
            // The separator goes in only when both parts are non-empty, so the text never starts
            // or ends with a comma.
            if (!TextUtils.isEmpty(categoryText) && !TextUtils.isEmpty(subcategory)) {
                categoryText += ", ";
            }
            if(!TextUtils.isEmpty(subcategory)) {
                categoryText += subcategory;
            }

            if(!TextUtils.isEmpty(categoryText)) {
                domain.setText(categoryText);
                domain.setVisibility(VISIBLE);
            }
            else {
                domain.setVisibility(GONE);
            }

            container.setVisibility(VISIBLE);

            // The rating row needs both a non-zero vote count and a positive rating: 0 votes with
            // a 4.5 rating hides it.
            if (banner.getVotes() != 0 && banner.getRating() > 0.0f) {
                container.setVisibility(VISIBLE);
            } else {
                container.setVisibility(GONE);
            }
            // In store mode the line shows category text in light grey; otherwise it shows the
            // banner's domain in blue.
            domain.setTextColor(0xFFCCCCCC);
        } else {
            // Outside store mode the rating row is always hidden and the domain line is always
            // shown.
            container.setVisibility(GONE);
            domain.setText(banner.getDomain());
            domain.setVisibility(VISIBLE);
            domain.setTextColor(0xFF00ABF2);
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing disclaimer hides the view
        // instead of showing blank text.
        if (TextUtils.isEmpty(banner.getDisclaimer())) {
            disclaimer.setVisibility(GONE);
        } else {
            disclaimer.setVisibility(VISIBLE);
            disclaimer.setText(banner.getDisclaimer());
        }

        // Text sizes are set here rather than in applyLayout, so each setBanner call applies them
        // again: large fonts give 32/24/18/18 sp for title, description, disclaimer and domain,
        // and normal fonts give 20/16/14/16 sp.
        if (largeFonts) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            disclaimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            domain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            disclaimer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            domain.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        stats.stopMeasure("Lcom/my/target/core/ui/views/fspromo/FSPromoBodyView;->setBanner(Lcom/my/target/core/models/banners/h;)V");
    }
}
