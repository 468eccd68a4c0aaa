/*
 * Draws a row of page-indicator dots as a LinearLayout of ImageViews, one dot shown with the
 * active bitmap and the rest with the inactive one. initDots has to run first: it builds both
 * bitmaps and the dot views and sets the ready flag that selectDot checks. selectDot then moves
 * the highlight by swapping bitmaps between the previously selected dot and the new one. The
 * public entry points, the constructor and onMeasure go through SafeDK; when it reports myTarget
 * disabled, calls do nothing and the view measures as 0 by 0.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.my.target.core.resources.ImageResources;
import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PageDotsView extends LinearLayout
{
  private Bitmap activeBitmap;
  private ImageView[] dots;
  private Bitmap inactiveBitmap;
  /**
   * Index of the highlighted dot. It starts at 0, so the first selectDot first sets dot 0 inactive
   * and then highlights the new one.
   */
  private int currentIndex;
  /**
   * Set only at the end of initDotsImpl; until then selectDotImpl ignores every call, which keeps
   * it away from the still-null dots array.
   */
  private boolean ready;

  /**
   * Reached only from the public constructor. The StartTimeStats argument is not read and only
   * gives this constructor its own signature; startMeasure begins timing while the super argument
   * is built.
   */
  private PageDotsView(Context context, StartTimeStats startTimeStats)
  {
    super(startMeasure(context));
  }

  public PageDotsView(Context context)
  {
    this(logExecution(context), StartTimeStats.getInstance());
    StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/PageDotsView;-><init>(Landroid/content/Context;)V");
  }

  // this()/super() must come first, so the SafeDK logging runs while the constructor arguments are evaluated
  private static Context logExecution(Context context)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/PageDotsView;-><init>(Landroid/content/Context;)V");
    return context;
  }

  private static Context startMeasure(Context context)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/PageDotsView;-><init>(Landroid/content/Context;)V");
    DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/PageDotsView;-><init>(Landroid/content/Context;)V");
    return context;
  }

  /**
   * Creates one 12dp bitmap per state and count dot views, each with 5dp margins on all four sides
   * and the inactive bitmap, then marks the view ready.
   */
  public void initDotsImpl(int count, int inactiveColor, int activeColor)
  {
    DensityScaler densityScaler = new DensityScaler(getContext());
    activeBitmap = ImageResources.createBitmap(densityScaler.dpToPx(12), activeColor);
    inactiveBitmap = ImageResources.createBitmap(densityScaler.dpToPx(12), inactiveColor);
    dots = new ImageView[count];
    for(int i = 0; i < count; i++ )
    {
      dots[i] = new ImageView(getContext());
      final LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(densityScaler.dpToPx(5), densityScaler.dpToPx(5), densityScaler.dpToPx(5), densityScaler.dpToPx(5));
      dots[i].setLayoutParams(layoutParams);
      dots[i].setImageBitmap(inactiveBitmap);
      addView(dots[i]);
    }
    ready = true;
  }

  public void selectDotImpl(int index)
  {
    // Ignored before initDots, for an index outside 0..count-1, or when currentIndex is out of
    // range. Example: with 3 dots and dot 0 highlighted, index 2 sets dot 0 inactive and dot 2
    // active and stores 2; index 3 changes nothing.
    if( (ready) && (index >= 0) && (index < dots.length) && (currentIndex < dots.length))
    {
      dots[currentIndex].setImageBitmap(inactiveBitmap);
      dots[index].setImageBitmap(activeBitmap);
      currentIndex = index;
    }
  }

  /**
   * Does nothing when the SDK check fails; otherwise times selectDotImpl between startMeasure and
   * stopMeasure.
   */
  public final void selectDot(int index)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/PageDotsView;->a(I)V");
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/PageDotsView;->a(I)V");
    selectDotImpl(index);
    startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/PageDotsView;->a(I)V");
  }

  /**
   * Does nothing when the SDK check fails, so no dots are created and later selectDot calls stay
   * ignored; otherwise times initDotsImpl.
   */
  public final void initDots(int count, int inactiveColor, int activeColor)
  {
    Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/PageDotsView;->a(III)V");
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/PageDotsView;->a(III)V");
    initDotsImpl(count, inactiveColor, activeColor);
    startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/PageDotsView;->a(III)V");
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // With the SDK disabled the view takes no space; otherwise LinearLayout measures normally.
    if( !DexBridge.isSDKEnabled("com.my.target") )
    {
      setMeasuredDimension(0, 0);
      return;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
