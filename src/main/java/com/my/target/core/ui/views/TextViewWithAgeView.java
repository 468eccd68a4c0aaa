/*
 * Builds a one-line row made of a white 18sp title TextView followed by a BorderedTextView, and
 * narrows the title during measuring when the two together are wider than the space offered. All
 * work is gated by DexBridge.isSDKEnabled("com.my.target"). When the gate is off, the constructor
 * adds no children, the getters hand back placeholder views, and onMeasure reports 0 by 0. The
 * static initializer picks the id that the title receives and that the bordered child's placement
 * rule refers to. Most methods wrap their work in StartTimeStats start and stop timing calls.
 */
package com.my.target.core.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.core.utils.DensityScaler;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Lays out two children in a row: textView at index 0, then borderedTextView placed after it.
 * onMeasure reads the children by index, so the order of the addView calls matters.
 */
public class TextViewWithAgeView extends RelativeLayout {

    /**
     * The title child. onMeasure rewrites the width in its LayoutParams while the row is too
     * narrow.
     */
    private TextView textView;
    private BorderedTextView borderedTextView;
    /**
     * Kept as a field rather than read back from the view, so onMeasure can change its width and
     * reapply it through setLayoutParams.
     */
    private LayoutParams textParams;
    private LayoutParams borderedParams;
    /**
     * Converts dp to pixels, both for the 8dp margins set here and for the 8dp gap that onMeasure
     * reserves.
     */
    private DensityScaler utils;
    /**
     * Static, so every instance gives its title the same id. This works because RelativeLayout
     * rules only look among that layout's own children.
     */
    private static int viewId;

    static {
        // Stays 0 unless the DexBridge check passes when the class loads. Only then is a generated
        // id taken.
        viewId = 0;
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.my.target")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/TextViewWithAgeView;-><clinit>()V");
            viewId = DensityScaler.generateViewId();
            instance.stopMeasure("Lcom/my/target/core/ui/views/TextViewWithAgeView;-><clinit>()V");
        }
    }


    public TextViewWithAgeView(Context context) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;-><init>(Landroid/content/Context;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        // the instrumented constructor body logs its own entry as well
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;-><init>(Landroid/content/Context;)V");
        // If this check fails, no children are added and every field above stays null.
        if (DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/TextViewWithAgeView;-><init>(Landroid/content/Context;)V")) {
            utils = new DensityScaler(context);

            textView = new TextView(context);
            borderedTextView = new BorderedTextView(context);

            // The bordered child's END_OF or RIGHT_OF rule below names this same viewId, so the
            // title must carry it.
            textView.setId(viewId);
            borderedTextView.setSingleLine();

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            textView.setSingleLine();
            // Single line, horizontal scrolling and END ellipsizing together make an over-long
            // title end in an ellipsis instead of wrapping. That is what lets onMeasure shrink it.
            textView.setHorizontallyScrolling(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setTextColor(Color.WHITE);

            textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            borderedParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 8dp on each side of the bordered child, which is centred vertically in the row.
            borderedParams.setMargins(utils.dpToPx(8), 0, utils.dpToPx(8), 0);
            borderedParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // END_OF follows layout direction and is used from JELLY_BEAN_MR2 up. Older versions
            // fall back to RIGHT_OF, which always places the child to the right.
            if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                borderedParams.addRule(RelativeLayout.END_OF, viewId);
            } else {
                borderedParams.addRule(RelativeLayout.RIGHT_OF, viewId);
            }
            borderedTextView.setLayoutParams(borderedParams);
            textView.setLayoutParams(textParams);

            this.addView(textView);
            this.addView(borderedTextView);
        }
        // Runs whether or not the measure above was started.
        instance.stopMeasure("Lcom/my/target/core/ui/views/TextViewWithAgeView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * With the check failing, a fresh TextView on the application context is returned, so changes
     * made through it never reach this layout.
     */
    public final TextView getTextView() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;->a()Landroid/widget/TextView;");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return new TextView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/TextViewWithAgeView;->a()Landroid/widget/TextView;");
        TextView view = textView;
        instance.stopMeasure("Lcom/my/target/core/ui/views/TextViewWithAgeView;->a()Landroid/widget/TextView;");
        return view;
    }

    /**
     * When disabled, a placeholder from DexBridge is returned instead of the held child.
     */
    public final BorderedTextView getBorderedTextView() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;->b()Lcom/my/target/core/ui/views/BorderedTextView;");
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            return (BorderedTextView) DexBridge.generateEmptyObject("Lcom/my/target/core/ui/views/BorderedTextView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target",
                "Lcom/my/target/core/ui/views/TextViewWithAgeView;->b()Lcom/my/target/core/ui/views/BorderedTextView;");
        BorderedTextView view = borderedTextView;
        instance.stopMeasure("Lcom/my/target/core/ui/views/TextViewWithAgeView;->b()Lcom/my/target/core/ui/views/BorderedTextView;");
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/TextViewWithAgeView;->onMeasure(II)V");
        // Disabled path: the superclass still measures the children, but the layout then reports 0
        // by 0.
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/TextViewWithAgeView;->onMeasure(II)V");

        int textViewWidth = 0, ageTextWidth = 0;

        // A width fixed by an earlier pass is let go and the children measured again, so the text
        // takes its own width once the row is wider or the texts shorter.
        if (textParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            textParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            textView.setLayoutParams(textParams);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // When the width was already WRAP_CONTENT, no measure has run yet in this pass, so these
        // widths come from the previous pass. On the very first measure both are 0, and nothing is
        // narrowed until a later pass.
        if (getChildAt(0) != null)
            textViewWidth = getChildAt(0).getMeasuredWidth();
        if (getChildAt(1) != null)
            ageTextWidth = getChildAt(1).getMeasuredWidth();

        // Narrowing needs both widths to be non-zero and exactly two children, so an unmeasured or
        // empty child leaves the title width alone.
        if (textViewWidth != 0 && ageTextWidth != 0 && getChildCount() == 2) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            if (textViewWidth + ageTextWidth > w) {
                // Example: w=300, child 1 width 100, 8dp=16px gives 300-100-16=184. The result can
                // be zero or negative when child 1 alone nearly fills w. The next pass lets the
                // fixed width go before it measures again.
                textParams.width = w - ageTextWidth - utils.dpToPx(8);
                textView.setLayoutParams(textParams);
            }
        }
        // Final measure, using the narrowed title width if one was set above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        instance.stopMeasure("Lcom/my/target/core/ui/views/TextViewWithAgeView;->onMeasure(II)V");
    }
}
