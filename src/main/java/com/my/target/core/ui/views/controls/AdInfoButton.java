/*
 * Draws a fixed text label centred on a translucent dark square and, when tapped, opens a stored
 * URL with an ACTION_VIEW intent. Each public or overridden entry point logs the call, checks
 * DexBridge.isSDKEnabled for "com.my.target", and wraps its helper (applyUrl, measureButton,
 * drawLabel, openUrl) in StartTimeStats startMeasure/stopMeasure calls. The constructor sets up
 * the colour, size cap and text paint once. measureButton then computes the text position that
 * drawLabel reads, so a layout pass must come before the label is centred. A click does nothing
 * until setUrl has stored a URL.
 */
package com.my.target.core.ui.views.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import com.my.target.core.DebugLog;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.myTargetCameraBridge;
import com.safedk.android.utils.Logger;

public class AdInfoButton extends View implements View.OnClickListener
{
    /**
     * ARGB hex string parsed by Color.parseColor in the constructor; it is assigned only by
     * initStaticFields, which runs at class load only when the SDK check passes.
     */
    private static String backgroundColor;
    private static String label;

    /**
     * Pixel text size read back from the paint after rounding; measureButton adds it to the height
     * to place the baseline.
     */
    private float textSize;
    private float textWidth;
    /**
     * textX and textY are only written by measureButton and read by drawLabel, so they stay 0
     * until the first measure pass.
     */
    private float textX;
    private float textY;
    private Paint textPaint = new Paint();
    /**
     * Upper bound in pixels on each side when the parent passes an AT_MOST spec.
     */
    private int buttonSize;
    /**
     * Stays null until applyUrl runs; openUrl does nothing while it is null.
     */
    private String url;

    static
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.my.target"))
        {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/controls/AdInfoButton;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;-><clinit>()V");
        }
    }

    static void initStaticFields()
    {
        backgroundColor = "#99333333";
        label = "debug";
    }

    /**
     * The unused stats parameter exists so logConstructorEntry runs as an argument before
     * super(context); if the start-measure check fails, the method returns and no paint, size or
     * click listener is set up.
     */
    private AdInfoButton(Context context, StartTimeStats stats)
    {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;-><init>(Landroid/content/Context;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/controls/AdInfoButton;-><init>(Landroid/content/Context;)V"))
        {
            return;
        }
        // The colour string is parsed on every construction, so it must stay a valid
        // Color.parseColor format.
        setBackgroundColor(Color.parseColor(backgroundColor));

        final float density = context.getResources().getDisplayMetrics().density;

        // Converts 60dp to pixels with rounding: at density 2, (int)(120 + 0.5) gives 120.
        buttonSize = (int) (60f * density + .5f);

        // Converts 10dp the same way; at density 2 the size is 20px, and textSize below reads back
        // this value.
        textPaint.setTextSize((int) (10f * density + .5f));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        // The label width is measured once here, so changing label or the paint size later would
        // leave the centring stale.
        textWidth = textPaint.measureText(label);
        textSize = textPaint.getTextSize();

        setOnClickListener(this);
    }

    public AdInfoButton(Context context)
    {
        // stopMeasure runs after delegation whether or not the private constructor returned early.
        this(context, logConstructorEntry());
        StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;-><init>(Landroid/content/Context;)V");
    }

    // Logs the constructor call before delegating to the measuring constructor
    private static StartTimeStats logConstructorEntry()
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;-><init>(Landroid/content/Context;)V");
        return StartTimeStats.getInstance();
    }

    public void applyUrl(String url)
    {
        this.url = url;
    }

    /**
     * Only AT_MOST specs are capped at buttonSize; EXACTLY and UNSPECIFIED sizes pass through. For
     * an AT_MOST 300 width with buttonSize 120 the width becomes 120, while EXACTLY 300 stays 300.
     */
    protected void measureButton(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if(widthMode == MeasureSpec.AT_MOST && width > buttonSize) width = buttonSize;
        if(heightMode == MeasureSpec.AT_MOST && height > buttonSize) height = buttonSize;

        setMeasuredDimension(width, height);

        // Centres the label horizontally; with width 120 and textWidth 30, textX is 45.
        textX = (width - textWidth) / 2;
        // Puts the baseline half a text size below the vertical middle so the glyphs sit roughly
        // centred: with height 120 and textSize 20, textY is 70.
        textY = (height + textSize) / 2;
    }

    protected void drawLabel(Canvas canvas)
    {
        // Lets the base View draw first so the label is painted over it.
        super.onDraw(canvas);

        canvas.drawText(label, textX, textY, textPaint);
    }

    /**
     * A parse or start failure is caught as Throwable and only its message is logged, so a bad URL
     * never propagates out of the click.
     */
    public void openUrl(View view)
    {
        if (url != null)
        {
            try
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, which Android otherwise rejects.
                if (!(getContext() instanceof Activity)) addIntentFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityTracked(getContext(), intent);
            } catch (Throwable t)
            {
                DebugLog.log(t.getMessage());
            }
        }
    }

    /**
     * Returns without doing anything for a null intent; otherwise it reports the intent to
     * BrandSafetyUtils.detectAdClick and then starts it through myTargetCameraBridge.
     */
    public static void startActivityTracked(Context context, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent);
        myTargetCameraBridge.activityStartActivity(context, intent);
    }

    /**
     * For a null intent it returns DexBridge.generateEmptyObject for the Intent type instead of
     * throwing; otherwise it returns the result of addFlags on the same intent.
     */
    public static Intent addIntentFlags(Intent intent, int flags)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null)
        {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    @Override
    public void onClick(View view)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;->onClick(Landroid/view/View;)V");
        // With the SDK check failing, taps are ignored and nothing is opened.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/AdInfoButton;->onClick(Landroid/view/View;)V");
        openUrl(view);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;->onClick(Landroid/view/View;)V");
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;->onDraw(Landroid/graphics/Canvas;)V");
        // When disabled only the base View drawing runs, so no label appears.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            super.onDraw(canvas);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/AdInfoButton;->onDraw(Landroid/graphics/Canvas;)V");
        drawLabel(canvas);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;->onDraw(Landroid/graphics/Canvas;)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            // The super call sets dimensions to satisfy the measure contract, then they are
            // overwritten with 0x0 so the disabled button takes no space.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/controls/AdInfoButton;->onMeasure(II)V");
        measureButton(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;->onMeasure(II)V");
    }

    public void setUrl(String url)
    {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/controls/AdInfoButton;->setUrl(Ljava/lang/String;)V");
        // When disabled the URL is dropped, so later clicks open nothing.
        if (!DexBridge.isSDKEnabled("com.my.target"))
        {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/controls/AdInfoButton;->setUrl(Ljava/lang/String;)V");
        applyUrl(url);
        instance.stopMeasure("Lcom/my/target/core/ui/views/controls/AdInfoButton;->setUrl(Ljava/lang/String;)V");
    }
}
