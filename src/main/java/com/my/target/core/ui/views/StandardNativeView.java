/*
 * Shows one native ad as a strip of fixed pixel height: an image on the left, a call-to-action
 * button on the right, and a ViewFlipper between them. The flipper's first page shows the title
 * with an age label over either stars and votes or a subtitle. Its later pages hold the
 * description and disclaimer, wrapped to the measured width with two lines per page. Callers
 * construct the view with a height and an ad type, then call setViewSettings and setBanner.
 * setBanner fills the views and sizes the image, then gets a width through a posted runnable, the
 * EngineListener and up to three retries, after which drawDescriptionText appends the pages.
 * Posted runnables rotate the pages every 4 seconds and cap the title width, and each click
 * reports the banner id.
 */
package com.my.target.core.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.my.target.core.DebugLog;
import com.my.target.core.engines.BannerClickListener;
import com.my.target.core.models.banners.Banner3;
import com.my.target.core.models.ViewSettings;
import com.my.target.core.utils.AnimationFactory;
import com.my.target.core.utils.DensityScaler;
import com.my.target.nativeads.views.StarsRatingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every child is created in code from the constructor's arguments, so no XML constructor exists;
 * the lint suppression allows that.
 */
@SuppressLint("ViewConstructor")
public class StandardNativeView extends RelativeLayout {

    /**
     * These ids exist for the RelativeLayout rules below: the flipper sits left of CTA_ID and
     * right of IMAGE_ID, the age label right of TEXT_ID, and the votes right of STARS_ID.
     */
    private static final int CTA_ID = 403;
    private static final int TEXT_ID = 402;
    private static final int STARS_ID = 404;
    private static final int AGE_RESTRICTION_ID = 400;
    private static final int IMAGE_ID = 401;

    /**
     * Lets the hosting engine adjust the width used for wrapping text and hold the slideshow.
     */
    public interface EngineListener {
        /**
         * Gets the flipper's inner width in pixels and returns the width drawDescriptionText wraps
         * to; returning 0 makes it retry.
         */
        int getAvailableWidth(int initWidth);

        /**
         * Read only while the last flipper page is showing; true there ends the auto-slide chain.
         */
        boolean isSlidePaused();
    }

    private CacheImageView imageView;
    private Button ctaButton;
    private TextView titleView;
    private StarsRatingView ratingView;
    private TextView votesView;
    private TextView descriptionView;
    private BorderedTextView ageRestrictionView;
    /**
     * Reported by clickListener on every click and replaced by each setBanner call.
     */
    private String bannerId;
    private ViewFlipper bannerFlipper;
    /**
     * Used directly as a pixel size for the image height, the two halves of the first page, and
     * each description page.
     */
    private int bannerHeight;
    private RelativeLayout titleRow;
    private RelativeLayout ratingRow;
    /**
     * Line spacing multiplier applied to every description and disclaimer line.
     */
    private float lineSpacing;
    private BannerClickListener myTargetClickListener;
    private LinearLayout contentLayout;
    private DensityScaler displayHelper;
    private FrameLayout imageContainer;
    /**
     * Counts the remaining 100 ms width retries; it is never reset, so the budget is shared by all
     * setBanner calls over the view's life.
     */
    private int widthRetries = 3;
    private int starsWidth;
    private int starsHeight;
    private ViewSettings viewSettings;
    private int descriptionTextSize;
    private int titleTextSize;
    private int ctaTextSize;
    private int ageTextSize;
    private int votesTextSize;
    private int minCtaWidth;
    private int maxCtaWidth;
    private EngineListener engineListener;
    private Banner3 banner;
    /**
     * Stores setBanner's second argument so onConfigurationChanged can replay it; a nonzero value
     * is also the width passed to drawDescriptionText.
     */
    private int bannerPosition;

    /**
     * Builds the whole child tree once; setBanner and setViewSettings only change content,
     * visibility, sizes and colours afterwards.
     */
    public StandardNativeView(int bannerHeight, String adType, Context context) {
        super(context, null);
        this.bannerHeight = bannerHeight;
        displayHelper = new DensityScaler(context);
        imageView = new CacheImageView(context);
        imageContainer = new FrameLayout(context);
        bannerFlipper = new ViewFlipper(context);
        contentLayout = new LinearLayout(context);
        ctaButton = new Button(context);
        titleView = new TextView(context);
        ageRestrictionView = new BorderedTextView(context);
        ratingView = new StarsRatingView(context);
        votesView = new TextView(context);
        descriptionView = new TextView(context);
        titleRow = new RelativeLayout(context);
        ratingRow = new RelativeLayout(context);

        // Any adType other than "standard_728x90", null included, gets the smaller preset; text
        // sizes are in sp and star sizes in dp.
        if ("standard_728x90".equals(adType)) {
            descriptionTextSize = 20;
            titleTextSize = 24;
            ctaTextSize = 32;
            ageTextSize = 16;
            starsWidth = 146;
            starsHeight = 24;
            votesTextSize = 24;
            // CTA width bounds scale with height: at bannerHeight 90 this gives 180 to 270 px
            // here, and 90 to 180 px in the other preset.
            minCtaWidth = bannerHeight * 2;
            maxCtaWidth = bannerHeight * 3;
        } else {
            descriptionTextSize = 15;
            titleTextSize = 16;
            ctaTextSize = 20;
            ageTextSize = 10;
            starsWidth = 73;
            starsHeight = 12;
            votesTextSize = 16;
            minCtaWidth = bannerHeight;
            maxCtaWidth = bannerHeight * 2;
        }

        lineSpacing = 1.2f;

        imageView.setId(IMAGE_ID);

        // The container is added after the image and later gets the same layout params, so it
        // covers the image and takes its taps.
        imageContainer.setOnClickListener(clickListener);

        ctaButton.setId(CTA_ID);
        ctaButton.setPadding(displayHelper.dpToPx(8), displayHelper.dpToPx(8),
                displayHelper.dpToPx(8), displayHelper.dpToPx(8));
        ctaButton.setMinimumWidth(minCtaWidth);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ctaTextSize);
        ctaButton.setMaxWidth(maxCtaWidth);
        ctaButton.setOnClickListener(clickListener);

        // Full-height button pinned to the right edge; the flipper's LEFT_OF rule takes its width
        // into account.
        LayoutParams buttonLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ctaButton.setLayoutParams(buttonLayoutParams);

        LayoutParams flipperLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The flipper fills the space between the image and the button; when setBanner hides the
        // button, the rule no longer constrains it.
        flipperLayoutParams.addRule(RelativeLayout.LEFT_OF, CTA_ID);
        flipperLayoutParams.addRule(RelativeLayout.RIGHT_OF, IMAGE_ID);
        bannerFlipper.setLayoutParams(flipperLayoutParams);
        bannerFlipper.setInAnimation(AnimationFactory.createInAnimation());
        bannerFlipper.setOutAnimation(AnimationFactory.createOutAnimation());
        bannerFlipper.setOnClickListener(clickListener);

        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // The title row and rating row each take half the banner height, rounded down by integer
        // division: 90 gives 45 and 45, and 91 also gives 45 and 45.
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bannerHeight / 2);
        titleRow.setLayoutParams(titleRowParams);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);

        // A single ellipsized line; titleWidthUpdater may later cap its width so the age label
        // still fits to its right.
        titleView.setId(TEXT_ID);
        titleView.setMaxLines(1);
        titleView.setHorizontallyScrolling(true);
        titleView.setSingleLine(true);
        titleView.setMaxEms(25);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = displayHelper.dpToPx(4);
        titleParams.leftMargin = displayHelper.dpToPx(4);
        titleParams.topMargin = displayHelper.dpToPx(2);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleView.setLayoutParams(titleParams);

        ageRestrictionView.setId(AGE_RESTRICTION_ID);
        ageRestrictionView.setBorder(1, Color.GRAY);
        ageRestrictionView.setGravity(Gravity.CENTER);
        ageRestrictionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ageTextSize);
        ageRestrictionView.setPadding(displayHelper.dpToPx(2), displayHelper.dpToPx(4), 0, 0);
        ageRestrictionView.setLines(1);

        LayoutParams ageRestrictionParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ageRestrictionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ageRestrictionParams.topMargin = displayHelper.dpToPx(2);
        // Placed just after the title, so its position follows the title's measured width.
        ageRestrictionParams.addRule(RelativeLayout.RIGHT_OF, TEXT_ID);
        ageRestrictionView.setLayoutParams(ageRestrictionParams);

        LinearLayout.LayoutParams ratingRowParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bannerHeight / 2);
        ratingRow.setLayoutParams(ratingRowParams);

        ratingView.setId(STARS_ID);

        // Stars get a fixed dp box from the preset, e.g. 73 by 12 dp, converted to pixels.
        LayoutParams ratingParams = new LayoutParams(displayHelper.dpToPx(starsWidth),
                displayHelper.dpToPx(starsHeight));
        ratingParams.leftMargin = displayHelper.dpToPx(4);
        ratingParams.topMargin = displayHelper.dpToPx(4);
        ratingParams.bottomMargin = displayHelper.dpToPx(2);
        ratingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ratingView.setLayoutParams(ratingParams);

        LayoutParams votesParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        votesParams.addRule(RelativeLayout.RIGHT_OF, STARS_ID);
        votesParams.addRule(RelativeLayout.CENTER_VERTICAL);
        votesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, votesTextSize);
        votesView.setLayoutParams(votesParams);

        LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        descriptionParams.leftMargin = displayHelper.dpToPx(4);
        // Uses votesTextSize, so the subtitle matches the votes count, not descriptionTextSize.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, votesTextSize);
        descriptionView.setLayoutParams(descriptionParams);

        LayoutParams disclaimerParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        disclaimerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // Clears any text transformation the button's theme applies, such as all caps, so the CTA
        // text shows as supplied.
        ctaButton.setTransformationMethod(null);

        // building the view hierarchy.
        if (imageView != null) {
            // Order matters: the image goes first and the container above it, while the flipper is
            // added last.
            addView(imageView);
        }
        if (imageContainer != null) {
            addView(imageContainer);
        }
        if (ctaButton != null) {
            addView(ctaButton);
        }
        if (ratingView != null) {
            ratingRow.addView(ratingView);
        }
        if (votesView != null) {
            ratingRow.addView(votesView);
        }
        if (descriptionView != null) {
            ratingRow.addView(descriptionView);
        }
        if (titleView != null) {
            titleRow.addView(titleView);
        }
        if (ageRestrictionView != null) {
            titleRow.addView(ageRestrictionView);
        }
        if (titleRow != null) {
            contentLayout.addView(titleRow);
        }
        if (ratingRow != null) {
            contentLayout.addView(ratingRow);
        }
        if (contentLayout != null) {
            bannerFlipper.addView(contentLayout);
        }
        if (bannerFlipper != null) {
            addView(bannerFlipper);
        }
    }

    /**
     * Fills the views for a banner, which must be non-null. Pages already in the flipper are kept;
     * onConfigurationChanged trims them before calling here. When i is 0, widthUpdater is posted
     * so the width is read after layout. Any other i is used as the wrapping width in pixels right
     * away.
     */
    public void setBanner(Banner3 banner, int i) {
        bannerPosition = i;
        bannerId = banner.getId();
        this.banner = banner;

        // Store banners show stars and vote count in the second row; every other navigation type
        // shows the subtitle there.
        if ("store".equalsIgnoreCase(banner.getNavigationType())) {
            descriptionView.setVisibility(GONE);
            ratingView.setVisibility(VISIBLE);
            votesView.setVisibility(VISIBLE);
        } else {
            descriptionView.setVisibility(VISIBLE);
            ratingView.setVisibility(GONE);
            votesView.setVisibility(GONE);
        }
        // canceling pending runnables of the previous banner.
        removeCallbacks(autoSlideTask);
        removeCallbacks(titleWidthUpdater);
        titleView.setText(banner.getTitle());
        descriptionView.setText(banner.getSubtitle());
        ratingView.setRating(banner.getRating());
        votesView.setText(String.valueOf(banner.getVotes()));
        // An empty or null CTA text falls back to a fixed single character.
        ctaButton.setText(TextUtils.isEmpty(banner.getCtaText()) ? "\u279C" : banner.getCtaText());
        // An empty restriction hides the label, but its earlier text stays in the view and is
        // still read by the check further down.
        if (!TextUtils.isEmpty(banner.getAgeRestrictions())) {
            ageRestrictionView.setVisibility(VISIBLE);
            ageRestrictionView.setText(banner.getAgeRestrictions());
        } else {
            ageRestrictionView.setVisibility(GONE);
        }
        // Sizing happens only when bitmap data is present; without it, image layout and CTA and
        // flipper visibility stay as they were.
        if (banner.getImage() != null && banner.getImage().getData() != null) {
            Bitmap bitmapData = banner.getImage().getData();
            imageView.setImageBitmap(bitmapData);
            int iw = bitmapData.getWidth();
            int ih = bitmapData.getHeight();

            String bannerType = banner.getType();
            // A teaser keeps the CTA and flipper and fixes the image to the banner height, with
            // the width following the bitmap's aspect ratio.
            if ("teaser".equals(bannerType)) {
                ctaButton.setVisibility(VISIBLE);
                bannerFlipper.setVisibility(VISIBLE);

                final LayoutParams editedLayoutParams;
                if (iw != 0 && ih != 0) {
                    // Example: a 200x100 bitmap gives aspectRatio 0.5, and at bannerHeight 100 the
                    // width is 100 / 0.5 = 200 px.
                    float aspectRatio = (float) ih / (float) iw;
                    int imageWidth = (int) (bannerHeight / aspectRatio);
                    editedLayoutParams = new LayoutParams(imageWidth, bannerHeight);
                } else {
                    // image without known size
                    editedLayoutParams = new LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, bannerHeight);
                }
                imageView.setPadding(displayHelper.dpToPx(2), displayHelper.dpToPx(2),
                        displayHelper.dpToPx(2), displayHelper.dpToPx(2));
                imageView.setLayoutParams(editedLayoutParams);
                // The image and the container share one params object, so the rules added next
                // apply to both; the image's params are set again afterwards.
                imageContainer.setLayoutParams(editedLayoutParams);
                editedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                editedLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                imageView.setLayoutParams(editedLayoutParams);
            } else if ("banner".equals(bannerType)) {
                // A "banner" type shows only the centred image: width = bannerHeight * iw / ih, so
                // 728x90 at height 90 gives 728 px, and with ih 0 it wraps the content.
                int editedWidth = 0;
                if (ih != 0) {
                    editedWidth = (bannerHeight * iw) / ih;
                } else {
                    editedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                ctaButton.setVisibility(GONE);
                bannerFlipper.setVisibility(GONE);
                final LayoutParams editedLayoutParams = new LayoutParams(
                        editedWidth, bannerHeight);
                editedLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView.setLayoutParams(editedLayoutParams);
                imageContainer.setLayoutParams(editedLayoutParams);
            }
        }
        // The test reads the label's current text, so any non-empty text, even left over from an
        // earlier banner, schedules the width cap.
        if (!TextUtils.isEmpty(ageRestrictionView.getText())) {
            // update title maxWidth depending on ageRestriction text length.
            post(titleWidthUpdater);
        }
        // async actions
        if (i == 0) {
            // width is not known yet: measure it after layout.
            post(widthUpdater);
        } else {
            // width is given: draw the description right away.
            drawDescriptionText(i);
        }
    }

    /**
     * May be null; then the raw flipper width is used and auto-slide never pauses.
     */
    public void setEngineListener(EngineListener listener) {
        engineListener = listener;
    }

    /**
     * May be null, in which case clicks do nothing.
     */
    public void setMyTargetClickListener(BannerClickListener listener) {
        myTargetClickListener = listener;
    }

    /**
     * Stores settings and colours the views. drawDescriptionText reads viewSettings later, so
     * pages built before this call keep the default text colour.
     */
    public void setViewSettings(ViewSettings settings, boolean usePixels) {
        viewSettings = settings;
        titleView.setTextColor(settings.getTitleColor());
        if (settings.isTitleBold()) {
            titleView.setTypeface(null, Typeface.BOLD);
        } else {
            titleView.setTypeface(null, Typeface.NORMAL);
        }
        ageRestrictionView.setTextColor(settings.getAgeRestrictionsTextColor());
        ageRestrictionView.setBorder(2, settings.getAgeRestrictionsBorderColor());
        ageRestrictionView.setBackgroundColor(settings.getAgeRestrictionsBackgroundColor());
        descriptionView.setTextColor(settings.getSubtitleColor());
        if (settings.isSubtitleBold()) {
            descriptionView.setTypeface(null, Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
        }
        votesView.setTextColor(settings.getVotesColor());
        if (settings.isVotesBold()) {
            votesView.setTypeface(null, Typeface.BOLD);
        } else {
            votesView.setTypeface(null, Typeface.NORMAL);
        }
        imageView.setBackgroundColor(settings.getBackgroundColor());

        DensityScaler.applyBackground(imageContainer, Color.TRANSPARENT,
                DensityScaler.deriveColor(settings.getSecondaryBackgroundColor()));
        DensityScaler.applyBackground(bannerFlipper, settings.getBackgroundColor(),
                settings.getSecondaryBackgroundColor());
        // With usePixels set, the view's own background is transparent; otherwise it gets the
        // primary and secondary background colours, like the flipper.
        if (usePixels) {
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            DensityScaler.applyBackground(this, settings.getBackgroundColor(),
                    settings.getSecondaryBackgroundColor());
        }
        DensityScaler.applyBackground(ctaButton, settings.getCtaBackgroundColor(),
                settings.getCtaSecondaryBackgroundColor());
        ctaButton.setTextColor(settings.getCtaTextColor());
        if (settings.isCtaBold()) {
            ctaButton.setTypeface(null, Typeface.BOLD);
        } else {
            ctaButton.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * @return count of items handled by {@link ViewFlipper}
     */
    public final int getSlidesCount() {
        // Includes the title and rating page, so it is 1 until description or disclaimer pages are
        // added.
        return bannerFlipper.getChildCount();
    }

    /**
     * Start slideshow of banner description.
     *
     * @param restart - if banner description slideshow should be started from beginning
     */
    public final void startSlideshow(boolean restart) {
        // Jumping back to page 0 with animations cleared makes the reset instant; they are put
        // back only when both were set.
        if (restart && bannerFlipper.getDisplayedChild() != 0) {
            final Animation anim1 = bannerFlipper.getInAnimation();
            final Animation anim2 = bannerFlipper.getOutAnimation();
            bannerFlipper.setInAnimation(null);
            bannerFlipper.setOutAnimation(null);
            bannerFlipper.setDisplayedChild(0);
            if (anim1 != null && anim2 != null) {
                bannerFlipper.setInAnimation(anim1);
                bannerFlipper.setOutAnimation(anim2);
            }
        }
        // Rotation starts 4 seconds later, whether or not a restart happened.
        scheduleAutoSlide();
    }

    public final void stopSlideshow() {
        // Removing the posted task ends the chain that autoSlideTask reschedules; stopFlipping
        // stops the flipper's own timer.
        bannerFlipper.stopFlipping();
        removeCallbacks(autoSlideTask);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // setBanner must have been called first, because the stored banner is passed back to it
        // and would be dereferenced.
        super.onConfigurationChanged(newConfig);
        // stopping the pending title width update.
        removeCallbacks(titleWidthUpdater);
        // removing the description pages, which follow the first child.
        bannerFlipper.setDisplayedChild(0);
        // Child 0 is the title and rating page. Every child after it is removed before setBanner
        // appends the description pages again.
        while (bannerFlipper.getChildCount() > 1) {
            // Removing from the end leaves child 0, the content page built in the constructor, as
            // the only page.
            bannerFlipper.removeViewAt(bannerFlipper.getChildCount() - 1);
        }
        // re-applying the current banner.
        setBanner(banner, bannerPosition);
        // restarting the slideshow.
        scheduleAutoSlide();
    }

    /**
     * Adds nothing; measurement is left to RelativeLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // limits the title width, leaving room for the age restriction label.
    private Runnable titleWidthUpdater = new Runnable() {
        // Does nothing while the flipper width is still 0, and it is not retried.
        public void run() {
            final int bannerWidth = bannerFlipper.getWidth();
            if (bannerWidth > 0) {
                // Leaves 10 dp per label character plus 10 dp: a 300 px flipper at density 1 with
                // a three-character label gives 300 - 30 - 10 = 260.
                int calculatedWidth = bannerWidth - (ageRestrictionView.getText().length()
                        * displayHelper.dpToPx(10)) - displayHelper.dpToPx(10);
                titleView.setMaxWidth(calculatedWidth);
            }
        }
    };
    // start banner overflow auto slide
    private Runnable autoSlideTask = new Runnable() {
        // Advances one page and reposts itself every 4 seconds; once it stops, only startSlideshow
        // or a configuration change posts it again.
        public void run() {
            boolean inValidPosition = engineListener != null
                    && bannerFlipper.getDisplayedChild()
                    == bannerFlipper.getChildCount() - 1;
            // isPaused is false only when a listener exists, the last page is showing and
            // isSlidePaused returns true; otherwise the flipper moves on, wrapping from the last
            // page to the first.
            boolean isPaused = !(inValidPosition && engineListener
                    .isSlidePaused());
            // With a single page there is nothing to rotate, so the task ends without
            // rescheduling.
            if (isPaused && bannerFlipper.getChildCount() > 1) {
                bannerFlipper.showNext();
                // schedule the next slide
                StandardNativeView.this.postDelayed(autoSlideTask, 4000);
            }
        }
    };

    /**
     * Removing first keeps only one pending task, so repeated calls do not speed up the rotation.
     */
    private void scheduleAutoSlide() {
        removeCallbacks(autoSlideTask);
        // start banner description slideshow
        postDelayed(autoSlideTask, 4000);
    }

    /**
     * Shared by the image container, the CTA and the flipper, so a tap on any of them reports the
     * same current bannerId.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myTargetClickListener != null) {
                myTargetClickListener.onBannerClick(bannerId);
            }
        }
    };

    /**
     * Reads the flipper's inner width after layout, lets the listener adjust it and hands the
     * result on; a 0 result goes into the retry path.
     */
    private Runnable widthUpdater = new Runnable() {
        public void run() {
            // Before the first layout pass this is 0, which is why setBanner posts this task
            // instead of running it right away.
            final int initWidth = bannerFlipper.getWidth()
                    - bannerFlipper.getPaddingLeft()
                    - bannerFlipper.getPaddingRight();
            final int newWidth;
            if (engineListener != null) {
                // The listener gets the inner width and may return a different one; that value
                // decides the line breaks.
                newWidth = engineListener.getAvailableWidth(initWidth);
            } else {
                newWidth = initWidth;
            }
            drawDescriptionText(newWidth);
        }
    };

    /**
     * Appends flipper pages of at most two lines each: the description first, then the disclaimer.
     * Lines are wrapped against bannerWidth in pixels with a Paint matching the line's text size
     * and weight, so each line fits in one TextView.
     */
    private void drawDescriptionText(int bannerWidth) {
        if (bannerWidth == 0) {
            // width is not known yet
            if (widthRetries > 0) {
                // Each retry posts widthUpdater again after 100 ms, so at most three more width
                // reads are made.
                widthRetries--;
                // retrying after a short delay while retries remain.
                postDelayed(widthUpdater, 100);
            } else {
                // Once the retries are spent, no pages are added and only a debug message is
                // logged.
                DebugLog
                        .log("failed to get banner width, unable to draw description and disclaimer properly");
            }
        } else if (banner == null) {
            DebugLog
                    .log("unable to draw description and disclaimer: no current banner");
        } else {
            // Holds the page being filled; it carries over from the description loop into the
            // disclaimer loop.
            LinearLayout descriptionLayout = null;
            if (!TextUtils.isEmpty(banner.getDescription())) {
                final Paint paint = new Paint();
                // The measuring Paint uses the same sp size and weight as the TextViews below, so
                // measured widths match what is drawn.
                paint.setTextSize(displayHelper.spToPx(descriptionTextSize));
                final Typeface boldone = Typeface.DEFAULT_BOLD;
                final Typeface defaultone = Typeface.DEFAULT;
                if (viewSettings != null && viewSettings.isDescriptionBold()) {
                    paint.setTypeface(boldone);
                } else {
                    paint.setTypeface(defaultone);
                }
                final List<String> splittedDescription = splitTextIntoLines(
                        banner.getDescription(), bannerWidth, paint);
                for (String newRow : splittedDescription) {
                    // A new page starts when there is none yet or the current one holds two lines:
                    // three description lines give pages [d1, d2] and [d3].
                    if (descriptionLayout == null || descriptionLayout.getChildCount() > 1) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                LayoutParams.MATCH_PARENT, bannerHeight);
                        descriptionLayout = new LinearLayout(getContext());
                        descriptionLayout.setGravity(Gravity.CENTER_VERTICAL);
                        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
                        descriptionLayout.setLayoutParams(params);
                        if (descriptionLayout != null) {
                            bannerFlipper.addView(descriptionLayout);
                        }
                    }
                    final TextView tv = new TextView(getContext());
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            descriptionTextSize);
                    tv.setLineSpacing(0, lineSpacing);
                    tv.setLines(1);
                    if (viewSettings != null) {
                        tv.setTextColor(viewSettings.getDescriptionColor());
                    }
                    if (viewSettings != null && viewSettings.isDescriptionBold()) {
                        tv.setTypeface(null, Typeface.BOLD);
                    } else {
                        tv.setTypeface(null, Typeface.NORMAL);
                    }
                    tv.setText(newRow);
                    if (tv != null) {
                        descriptionLayout.addView(tv);
                    }
                }
            }
            // Disclaimer lines continue the last description page: with three description lines
            // and two disclaimer lines, the pages are [d1, d2], [d3, x1] and [x2].
            if (!TextUtils.isEmpty(banner.getDisclaimer())) {
                final Paint paint = new Paint();
                paint.setTextSize(displayHelper.spToPx(descriptionTextSize));
                final Typeface boldone = Typeface.DEFAULT_BOLD;
                final Typeface defaultone = Typeface.DEFAULT;
                if (viewSettings != null && viewSettings.isDisclaimerBold()) {
                    paint.setTypeface(boldone);
                } else {
                    paint.setTypeface(defaultone);
                }
                final List<String> splittedDescription = splitTextIntoLines(
                        banner.getDisclaimer(), bannerWidth, paint);
                for (String newRow : splittedDescription) {
                    // Same two-lines-per-page rule, with each page bannerHeight tall and appended
                    // to the flipper.
                    if (descriptionLayout == null || descriptionLayout.getChildCount() > 1) {
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                LayoutParams.MATCH_PARENT, bannerHeight);
                        descriptionLayout = new LinearLayout(getContext());
                        descriptionLayout.setGravity(Gravity.CENTER_VERTICAL);
                        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
                        descriptionLayout.setLayoutParams(params);
                        if (descriptionLayout != null) {
                            bannerFlipper.addView(descriptionLayout);
                        }
                    }
                    final TextView tv = new TextView(getContext());
                    tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setLineSpacing(0, lineSpacing);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                            descriptionTextSize);
                    tv.setLines(1);
                    if (viewSettings != null) {
                        tv.setTextColor(viewSettings.getDisclaimerColor());
                    }
                    // reusing view settings
                    if (viewSettings != null && viewSettings.isDisclaimerBold()) {
                        tv.setTypeface(null, Typeface.BOLD);
                    } else {
                        tv.setTypeface(null, Typeface.NORMAL);
                    }
                    tv.setText(newRow);
                    if (tv != null) {
                        descriptionLayout.addView(tv);
                    }
                }
            }
        }
    }

    /**
     * Greedy line wrapping: each word is appended to the current line while the joined text stays
     * narrower than maxWidth, and any word too wide on its own is first cut into pieces. The
     * leftover words become the last line.
     */
    private static List<String> splitTextIntoLines(String text, float maxWidth, Paint paint) {
        // Splitting on single whitespace characters turns runs of whitespace into empty words,
        // which join back as extra spaces.
        final String[] splitted = text.split("\\s");
        final ArrayList<String> finalDescription = new ArrayList<String>();
        final ArrayList<String> tempDescription = new ArrayList<String>();
        for (String word : splitted) {
            // A word exactly maxWidth wide fails this test and goes to breakWordIntoLines, which
            // returns it whole because its check uses <=.
            if (paint.measureText(word) < maxWidth) {
                addWordToLine(maxWidth, paint, finalDescription, tempDescription, word);
            } else {
                for (String wordLetters : breakWordIntoLines(word, maxWidth, paint)) {
                    addWordToLine(maxWidth, paint, finalDescription, tempDescription, wordLetters);
                }
            }
        }
        // The words still pending after the loop form the final line, so input with at least one
        // word always yields at least one line.
        if (!tempDescription.isEmpty()) {
            finalDescription.add(TextUtils.join(" ", tempDescription));
        }
        return finalDescription;
    }

    /**
     * Cuts an over-wide word into pieces by growing a substring one character at a time and
     * cutting just before the character that makes it reach maxWidth.
     */
    private static List<String> breakWordIntoLines(String word, float maxWidth, Paint paint) {
        // Empty words and words that fit are returned unchanged as a single piece.
        if (TextUtils.isEmpty(word) || paint.measureText(word) <= maxWidth) {
            return Collections.singletonList(word);
        }
        final ArrayList<String> finalDescription = new ArrayList<String>();
        int lastMeasurePoint = 0;
        // Example: maxWidth 50 and 10 px per character for "abcdefgh": at i = 5 "abcde" reaches
        // 50, so "abcd" is cut, and at i = 8 "efgh" (40) is added.
        for (int i = 1; i <= word.length(); i++) {
            // if current letters don't fit for line - add previous letters to line and start from next position.
            if (paint.measureText(word.substring(lastMeasurePoint, i)) >= maxWidth) {
                finalDescription.add(word.substring(lastMeasurePoint, i - 1));
                lastMeasurePoint = i - 1;
            }
            // if rest of word fits for line - add them.
            if (i == word.length()) {
                finalDescription.add(word.substring(lastMeasurePoint, i));
            }
        }
        return finalDescription;
    }

    /**
     * Add word to line list of strings. Line of words has limited maximum width.
     *
     * @param maxWidth          - line width limit.
     * @param paint             - pencil.
     * @param finalDescription  - ArrayList of final strings items.
     * @param tempDescription   - temporary ArrayList of words of the line.
     * @param newWordForAdding- new word/syllable from splitted description.
     */
    private static void addWordToLine(float maxWidth, Paint paint,
                                      ArrayList<String> finalDescription, ArrayList<String> tempDescription,
                                      String newWordForAdding) {
        // The new word is appended and the line width is checked with it included.
        tempDescription.add(newWordForAdding);
        final String joinedText = TextUtils.join(" ", tempDescription);
        // When the line reaches maxWidth, the line without the new word is flushed and the new
        // word starts the next line; a flushed line is never checked again.
        if (paint.measureText(joinedText) >= maxWidth) {
            // new word doesn't fit for line/string.
            tempDescription.remove(tempDescription.size() - 1);
            final String joinedFinalWord = TextUtils.join(" ", tempDescription);
            finalDescription.add(joinedFinalWord);
            tempDescription.clear();
            // new word is starter for next line/string.
            tempDescription.add(newWordForAdding);
        }
    }
}
