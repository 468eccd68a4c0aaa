/*
 * Lays out a native ad card as a RelativeLayout. One layout has a header row with an icon and a
 * title over either a description or a star rating, then a large image, a call-to-action button at
 * the bottom and an age label. The other shows only a small image holding the banner's icon. The
 * constructor creates the child views once; setBanner detaches and rebuilds the child tree and
 * fills it from the banner, setViewSettings applies colors and text styles, and setOnClickListener
 * wires clicks. Every public entry point and onMeasure passes through SafeDK: when myTarget is
 * disabled, calls return early and the view measures as 0 by 0.
 */
package com.my.target.core.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.core.models.ViewSettings;
import com.my.target.core.models.banners.Banner3;
import com.my.target.core.utils.DensityScaler;
import com.my.target.nativeads.views.StarsRatingView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@SuppressLint("ViewConstructor")
public class StandardNative300x250View extends RelativeLayout
{
  /**
   * These static IDs are shared by all instances. The RelativeLayout rules in setBannerImpl
   * (RIGHT_OF, BELOW, ABOVE) refer to them, so they must differ within one card. They stay 0
   * unless the static initializer finds the SDK enabled.
   */
  private static int containerId;
  private static int ctaButtonId;
  private static int iconFrameId;
  private static int titleId;
  private Button ctaButton;
  private TextView descriptionText;
  private BorderedTextView ageRestrictionText;
  private FitBitmapImageView bannerImage;
  private FitBitmapImageView iconImage;
  private FitBitmapImageView smallImage;
  private FrameLayout iconFrame;
  private FrameLayout smallFrame;
  private DensityScaler scaler;
  private LinearLayout ratingContainer;
  private RelativeLayout root;
  private StarsRatingView starsRating;
  private TextView titleText;
  private TextView votesText;

  /**
   * Used by the one-argument public constructor. startMeasure logs and starts the Context-keyed
   * measure while the argument is built. It then delegates to the public two-argument constructor
   * with a null AttributeSet, which times itself separately.
   */
  private StandardNative300x250View(Context context, StartTimeStats startTimeStats)
  {
    this(startMeasure(context,
        "myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;)V",
        "com.my.target|Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;)V"),
        (AttributeSet) null);
  }

  /**
   * Does the actual construction. When the SDK start check fails it returns before creating any
   * child view, so all child fields stay null.
   */
  private StandardNative300x250View(Context context, AttributeSet attributeSet, StartTimeStats startTimeStats)
  {
    super(logExecution(context,
        "myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
        attributeSet);
    if( !DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V") )
    {
      return;
    }
    root = new RelativeLayout(context);
    iconImage = new FitBitmapImageView(context);
    titleText = new TextView(context);
    descriptionText = new TextView(context);
    ctaButton = new Button(context);
    bannerImage = new FitBitmapImageView(context);
    iconFrame = new FrameLayout(context);
    scaler = new DensityScaler(context);
    ratingContainer = new LinearLayout(context);
    votesText = new TextView(context);
    starsRating = new StarsRatingView(context);
    smallImage = new FitBitmapImageView(context);
    smallFrame = new FrameLayout(context);
    ageRestrictionText = new BorderedTextView(context);
  }

  /**
   * Order of work: log, run the private constructor chain (which starts the Context-keyed
   * measure), then stop that measure here.
   */
  public StandardNative300x250View(Context context)
  {
    this(logExecution(context,
        "myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;)V"),
        StartTimeStats.getInstance());
    StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;)V");
  }

  /**
   * Logs, builds through the private three-argument constructor, which starts the
   * AttributeSet-keyed measure, then stops it here.
   */
  public StandardNative300x250View(Context context, AttributeSet attributeSet)
  {
    this(logExecution(context,
        "myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
        attributeSet, StartTimeStats.getInstance());
    StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
  }

  // this()/super() must come first, so the SafeDK logging runs while the constructor arguments are evaluated
  private static Context logExecution(Context context, String message)
  {
    Logger.d(message);
    return context;
  }

  /**
   * Logs and starts the measure under the given key. It returns the context unchanged so it can be
   * called inside a this(...) argument list.
   */
  private static Context startMeasure(Context context, String message, String measureKey)
  {
    Logger.d(message);
    DexBridge.startMeasureIfSDKEnabled(measureKey);
    return context;
  }

  /**
   * Each call makes a new text container and image container and reuses every other child view
   * created in the constructor. It then fills the texts, images and visibilities from the banner,
   * so calling it again with another banner fully replaces the previous content.
   */
  public void setBannerImpl(Banner3 banner)
  {
    // A banner set again lays the same child views out anew, so they first leave their parents.
    removeAllViews();
    // root held the icon frame and the old text container; iconFrame held the icon image;
    // ratingContainer held the stars and votes text.
    root.removeAllViews();
    iconFrame.removeAllViews();
    ratingContainer.removeAllViews();
    // The title's parent is the previous call's text container. Clearing it also frees
    // descriptionText and ratingContainer; Android refuses addView for a child that still has a
    // parent.
    if( titleText.getParent() != null )
    {
      ((ViewGroup) titleText.getParent()).removeAllViews();
    }
    // The banner image's parent is the previous call's image container, which is dropped after
    // this.
    if( bannerImage.getParent() != null )
    {
      ((ViewGroup) bannerImage.getParent()).removeAllViews();
    }
    RelativeLayout textContainer = new RelativeLayout(getContext());
    // The header row is full width and 42dp high, with 2dp side margins.
    RelativeLayout.LayoutParams rlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, scaler.dpToPx(42));
    rlLayoutParams.leftMargin = scaler.dpToPx(2);
    rlLayoutParams.rightMargin = scaler.dpToPx(2);
    root.setId(containerId);
    root.setLayoutParams(rlLayoutParams);

    // 38dp square icon frame with a 2dp gap to the text column; the icon image fills it, centered.
    RelativeLayout.LayoutParams iconFrameLayoutParams = new LayoutParams(scaler.dpToPx(38), scaler.dpToPx(38));
    iconFrameLayoutParams.rightMargin = scaler.dpToPx(2);
    iconFrame.setId(iconFrameId);
    iconFrame.setLayoutParams(iconFrameLayoutParams);

    FrameLayout.LayoutParams iconImageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    iconImageLayoutParams.gravity = Gravity.CENTER;
    iconImage.setLayoutParams(iconImageLayoutParams);
    RelativeLayout.LayoutParams textContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The text column sits to the right of the 38dp icon frame.
    textContainerLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconFrameId);
    textContainer.setLayoutParams(textContainerLayoutParams);
    // Title and description are each limited to one line with an ellipsis at the end; font padding
    // is removed so they stack tightly in the 42dp header.
    titleText.setTextSize(18f);
    titleText.setMaxLines(1);
    titleText.setEllipsize(TextUtils.TruncateAt.END);
    titleText.setTransformationMethod(null);
    titleText.setIncludeFontPadding(false);
    titleText.setId(titleId);
    descriptionText.setTextSize(14f);
    descriptionText.setMaxLines(1);
    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
    descriptionText.setTransformationMethod(null);
    descriptionText.setIncludeFontPadding(false);
    RelativeLayout.LayoutParams descriptionTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The description and the rating row both go under the title, and only one of them is made
    // visible further down.
    descriptionTextLayoutParams.addRule(RelativeLayout.BELOW, titleId);
    descriptionText.setLayoutParams(descriptionTextLayoutParams);
    ctaButton.setId(ctaButtonId);
    ctaButton.setTextSize(20f);
    ctaButton.setPadding(0, 0, 0, 0);
    // A null transformation method shows the CTA text exactly as given, for example without the
    // default all-caps of a Button.
    ctaButton.setTransformationMethod(null);
    RelativeLayout.LayoutParams ctaButtonLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, scaler.dpToPx(36));
    ctaButtonLayoutParams.leftMargin = scaler.dpToPx(2);
    ctaButtonLayoutParams.rightMargin = scaler.dpToPx(2);
    ctaButtonLayoutParams.bottomMargin = scaler.dpToPx(2);
    // The 36dp button is pinned to the bottom edge.
    ctaButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    ctaButton.setLayoutParams(ctaButtonLayoutParams);
    // setStateListAnimator exists only from LOLLIPOP. Passing null removes the button's default
    // state animator.
    if( DensityScaler.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) )
    {
      ctaButton.setStateListAnimator(null);
    }
    // The image container has a fixed 296 by 168dp size. Its BELOW and ABOVE rules resolve
    // containerId and ctaButtonId only among siblings in this layout, which is why root and the
    // button are added to this view too.
    FrameLayout imageContainer = new FrameLayout(getContext());
    // The image sits below the header and above the button, centered horizontally.
    RelativeLayout.LayoutParams imageContainerLayoutParams = new LayoutParams(scaler.dpToPx(296), scaler.dpToPx(168));
    imageContainerLayoutParams.addRule(RelativeLayout.BELOW, containerId);
    imageContainerLayoutParams.addRule(RelativeLayout.ABOVE, ctaButtonId);
    imageContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    imageContainerLayoutParams.bottomMargin = scaler.dpToPx(2);
    imageContainer.setLayoutParams(imageContainerLayoutParams);
    FrameLayout.LayoutParams bannerImageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    bannerImageLayoutParams.gravity = Gravity.CENTER;
    bannerImage.setLayoutParams(bannerImageLayoutParams);
    votesText.setTransformationMethod(null);
    votesText.setTextSize(14f);
    votesText.setIncludeFontPadding(false);
    RelativeLayout.LayoutParams ratingContainerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    ratingContainerLayoutParams.addRule(RelativeLayout.BELOW, titleId);
    ratingContainer.setLayoutParams(ratingContainerLayoutParams);
    // The stars occupy a fixed 73 by 10dp box with 2dp margins. The votes text follows them in the
    // same row, since the container keeps LinearLayout's default horizontal orientation.
    LinearLayout.LayoutParams starsRatingLayoutParams = new LinearLayout.LayoutParams(scaler.dpToPx(73), scaler.dpToPx(10));
    starsRatingLayoutParams.topMargin = scaler.dpToPx(2);
    starsRatingLayoutParams.bottomMargin = scaler.dpToPx(2);
    starsRatingLayoutParams.rightMargin = scaler.dpToPx(2);
    starsRatingLayoutParams.gravity = Gravity.TOP;
    starsRating.setLayoutParams(starsRatingLayoutParams);
    RelativeLayout.LayoutParams ageRestrictionTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The age label sits at the right edge.
    ageRestrictionTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    ageRestrictionTextLayoutParams.rightMargin = scaler.dpToPx(2);
    ageRestrictionText.setLayoutParams(ageRestrictionTextLayoutParams);
    // The age label gets 2dp left and 4dp top padding, no right or bottom padding, and is fixed to
    // one line at 12sp.
    ageRestrictionText.setPadding(scaler.dpToPx(2), scaler.dpToPx(4), 0, 0);
    ageRestrictionText.setLines(1);
    ageRestrictionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
    // The small image fills the card and is centered. smallFrame, added right after it, also fills
    // the card and is drawn over it, because later RelativeLayout children draw on top.
    RelativeLayout.LayoutParams smallImageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    smallImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    // Add order is also drawing order: the small image layers are lowest, then the header, button
    // and image, and the age label, added last, is on top.
    if( smallImage != null)
    {
      addView(smallImage, smallImageLayoutParams);
    }
    if( smallFrame != null)
    {
      addView(smallFrame, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
    if( starsRating != null)
    {
      ratingContainer.addView(starsRating);
    }
    if( votesText != null)
    {
      ratingContainer.addView(votesText);
    }
    if( titleText != null)
    {
      textContainer.addView(titleText);
    }
    if( descriptionText != null)
    {
      textContainer.addView(descriptionText);
    }
    // The description and the rating row are both children of the text column, under the title;
    // the visibility settings below keep only one of them shown.
    if( ratingContainer != null)
    {
      textContainer.addView(ratingContainer);
    }
    if( iconImage != null)
    {
      iconFrame.addView(iconImage);
    }
    if( iconFrame != null)
    {
      root.addView(iconFrame);
    }
    if( textContainer != null)
    {
      root.addView(textContainer);
    }
    if( root != null)
    {
      addView(root);
    }
    if( ctaButton != null)
    {
      addView(ctaButton);
    }
    // The image container is added in both branches; only placing the banner image inside it
    // depends on the check.
    if( bannerImage != null)
    {
      imageContainer.addView(bannerImage);
      if( imageContainer != null)
      {
        addView(imageContainer);
      }
    }
    else
    {
      addView(imageContainer);
    }
    if( ageRestrictionText != null)
    {
      addView(ageRestrictionText);
    }
    String titleString = banner.getTitle();
    titleText.setText(titleString);
    ctaButton.setText(banner.getCtaText());
    // A null or empty age restriction hides the label without leaving space. setViewSettings with
    // type "banner" also hides it, so whichever of the two runs last decides its visibility.
    if(TextUtils.isEmpty(banner.getAgeRestrictions()) )
    {
      ageRestrictionText.setVisibility(View.GONE);
    }
    else
    {
      ageRestrictionText.setVisibility(View.VISIBLE);
      ageRestrictionText.setText(banner.getAgeRestrictions());
    }
    iconImage.setImageData(banner.getIcon());
    bannerImage.setImageData(banner.getImage());
    // A "teaser" banner shows the header, button and large image. Any other type, including null,
    // hides those and shows the small image with the banner's icon instead.
    if( "teaser".equals(banner.getType()) )
    {
      root.setVisibility(View.VISIBLE);
      ctaButton.setVisibility(View.VISIBLE);
      bannerImage.setVisibility(View.VISIBLE);
      smallImage.setVisibility(View.GONE);
      smallFrame.setVisibility(View.GONE);
      // Store navigation shows the stars and vote count in place of the description; any other
      // navigation type, including null, shows the description and hides the rating row.
      if( "store".equals(banner.getNavigationType()) )
      {
        descriptionText.setVisibility(View.GONE);
        ratingContainer.setVisibility(View.VISIBLE);
        // The vote count is turned into text with String.valueOf, so no grouping or abbreviation
        // is applied.
        votesText.setText(String.valueOf(banner.getVotes()));
        starsRating.setRating(banner.getRating());
      }
      else
      {
        descriptionText.setVisibility(View.VISIBLE);
        ratingContainer.setVisibility(View.GONE);
        descriptionText.setText(banner.getDescription());
      }
    }
    else
    {
      root.setVisibility(View.GONE);
      ctaButton.setVisibility(View.GONE);
      bannerImage.setVisibility(View.GONE);
      smallFrame.setVisibility(View.VISIBLE);
      smallImage.setVisibility(View.VISIBLE);
      smallImage.setImageData(banner.getIcon());
    }
  }

  /**
   * The CTA button always gets the listener. With the flag set, the whole card gets the same
   * listener, so a tap anywhere reaches it; with the flag false, any listener set on the card
   * earlier stays in place.
   */
  public void setOnClickListenerImpl(View.OnClickListener listener, boolean clickForAllButtonMarker)
  {
    ctaButton.setOnClickListener(listener);
    if(clickForAllButtonMarker)
    {
      setOnClickListener(listener);
    }
  }

  /**
   * Styles the same child objects that setBanner lays out, and setBanner does not reset colors or
   * typefaces, so this can run before or after it. The one shared setting is the age label's
   * visibility.
   */
  public void setViewSettingsImpl(ViewSettings viewSettings, String type)
  {
    titleText.setTextColor(viewSettings.getTitleColor());
    if( viewSettings.isTitleBold() )
    {
      // A null typeface with a style selects the default typeface in that style; each text is set
      // explicitly to bold or normal, so a later call can undo an earlier bold.
      titleText.setTypeface(null, Typeface.BOLD);
    }
    else
    {
      titleText.setTypeface(null, Typeface.NORMAL);
    }
    descriptionText.setTextColor(viewSettings.getDescriptionColor());
    if( viewSettings.isDescriptionBold() )
    {
      descriptionText.setTypeface(null, Typeface.BOLD);
    }
    else
    {
      descriptionText.setTypeface(null, Typeface.NORMAL);
    }
    votesText.setTextColor(viewSettings.getVotesColor());
    if( viewSettings.isVotesBold() )
    {
      votesText.setTypeface(null, Typeface.BOLD);
    }
    else
    {
      votesText.setTypeface(null, Typeface.NORMAL);
    }
    iconImage.setBackgroundColor(viewSettings.getBackgroundColor());
    // The icon frame and the small frame get 0 as the background color and the border color passed
    // through adjustColor; the card gets the settings' background and border colors.
    DensityScaler.applyBackground(iconFrame, 0, DensityScaler.adjustColor(viewSettings.getBorderColor()));
    DensityScaler.applyBackground(smallFrame, 0, DensityScaler.adjustColor(viewSettings.getBorderColor()));
    DensityScaler.applyBackground(this, viewSettings.getBackgroundColor(), viewSettings.getBorderColor());
    // For type "banner", the card background set just above is replaced by transparent and the age
    // label is hidden, whatever the banner's age restriction. Other types style the age label and
    // apply the card background.
    if( "banner".equals(type) )
    {
      setBackgroundColor(Color.TRANSPARENT);
      ageRestrictionText.setVisibility(View.GONE);
    }
    else
    {
      ageRestrictionText.setTextColor(viewSettings.getAgeRestrictionsTextColor());
      ageRestrictionText.setBorder(1, viewSettings.getAgeRestrictionsBorderColor());
      ageRestrictionText.setBackgroundColor(viewSettings.getAgeRestrictionsBackgroundColor());
      DensityScaler.applyBackground(this, viewSettings.getBackgroundColor(), viewSettings.getBorderColor());
    }
    // The button background uses the CTA background and border colors and a value of 2dp in
    // pixels.
    DensityScaler.applyButtonBackground(ctaButton, viewSettings.getCtaBackgroundColor(), viewSettings.getCtaBorderColor(), scaler.dpToPx(2));
    ctaButton.setTextColor(viewSettings.getCtaTextColor());
    if( viewSettings.isCtaTextBold() )
    {
      ctaButton.setTypeface(null, Typeface.BOLD);
    }
    else
    {
      ctaButton.setTypeface(null, Typeface.NORMAL);
    }
  }

  /**
   * Does nothing when the SDK check fails; otherwise times setBannerImpl between startMeasure and
   * stopMeasure.
   */
  public void setBanner(Banner3 banner)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;->setBanner(Lcom/my/target/core/models/banners/k;)V");
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.my.target",
        "Lcom/my/target/core/ui/views/StandardNative300x250View;->setBanner(Lcom/my/target/core/models/banners/k;)V");
    setBannerImpl(banner);
    startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;->setBanner(Lcom/my/target/core/models/banners/k;)V");
  }

  /**
   * Does nothing when the SDK check fails, so neither the button nor the card gets a listener;
   * otherwise times setOnClickListenerImpl.
   */
  public void setOnClickListener(View.OnClickListener listener, boolean clickForAllButtonMarker)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;->setOnClickListener(Landroid/view/View$OnClickListener;Z)V");
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.my.target",
        "Lcom/my/target/core/ui/views/StandardNative300x250View;->setOnClickListener(Landroid/view/View$OnClickListener;Z)V");
    setOnClickListenerImpl(listener, clickForAllButtonMarker);
    startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;->setOnClickListener(Landroid/view/View$OnClickListener;Z)V");
  }

  /**
   * Does nothing when the SDK check fails, leaving the default colors; otherwise times
   * setViewSettingsImpl.
   */
  public void setViewSettings(ViewSettings viewSettings, String type)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;->setViewSettings(Lcom/my/target/core/models/i;Ljava/lang/String;)V");
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.my.target",
        "Lcom/my/target/core/ui/views/StandardNative300x250View;->setViewSettings(Lcom/my/target/core/models/i;Ljava/lang/String;)V");
    setViewSettingsImpl(viewSettings, type);
    startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;->setViewSettings(Lcom/my/target/core/models/i;Ljava/lang/String;)V");
  }

  /**
   * Class initialization resets the four IDs to 0 and generates real ones only when the SDK is
   * enabled, timing that step under its own key.
   */
  static
  {
    containerId = 0;
    iconFrameId = 0;
    ctaButtonId = 0;
    titleId = 0;
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/StandardNative300x250View;-><clinit>()V");
    if( DexBridge.isSDKEnabled("com.my.target") )
    {
      StartTimeStats startTimeStats = StartTimeStats.getInstance();
      startTimeStats.startMeasure("com.my.target",
          "Lcom/my/target/core/ui/views/StandardNative300x250View;-><clinit>()V");
      initViewIds();
      startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/StandardNative300x250View;-><clinit>()V");
    }
  }

  /**
   * Draws four IDs from DensityScaler.generateViewId, one per layout rule target. Because they are
   * static, every instance of this view uses the same four.
   */
  static void initViewIds()
  {
    containerId = DensityScaler.generateViewId();
    iconFrameId = DensityScaler.generateViewId();
    ctaButtonId = DensityScaler.generateViewId();
    titleId = DensityScaler.generateViewId();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With the SDK disabled the card takes no space; otherwise RelativeLayout measures its
    // children normally.
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      setMeasuredDimension(0, 0);
      return;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
