/*
 * A horizontal bar of action buttons. Each ActionItem supplies a view and performs its action on
 * click, receiving the clicked view and the WebView set through setWebView. Every public method
 * first checks whether the mobvista SDK is enabled. When it is disabled, the method returns a
 * fallback, such as nothing, false, 0, a fresh View or a fresh WebView. When it is enabled, it
 * times a call to the matching do-method, which does the work on the bar's children. Each action
 * becomes one child: a wrapper from newActionItem holding the action's view, with the ActionItem
 * stored as the tag on both.
 */
package com.mobvista.msdk.mvjscommon.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ActionBar extends LinearLayout implements View.OnClickListener {

    /**
     * Only set through setWebView; passed to performAction on every click, and may still be null
     * then.
     */
    private WebView webView;

    public ActionBar(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;)V");
    }

    /**
     * The StartTimeStats argument only selects this overload; the start-measure result is ignored,
     * and the public constructor stops the measure.
     */
    private ActionBar(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.mobvista|Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;)V");
    }

    public ActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, StartTimeStats.getInstance());
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private ActionBar(Context context, AttributeSet attrs, StartTimeStats startTimeStats) {
        super(context, attrs);
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.mobvista|Lcom/mobvista/msdk/mvjscommon/base/ActionBar;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Implementations supply the view to show through getView, and run the action in
     * performAction.
     */
    public interface ActionItem {
        public void performAction(View view, WebView webView);

        View getView();
    }

    private View createActionView(ActionItem action) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->a(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            // Fallback when the SDK is disabled: a plain view that is not linked to the action.
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->a(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Landroid/view/View;");
        View result = doCreateActionView(action);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->a(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Landroid/view/View;");
        return result;
    }

    /**
     * Returns null when the action has no view, and doAddAction then adds nothing.
     */
    private View doCreateActionView(ActionItem action) {
        View v = action.getView();

        if (v != null) {
            View view = this.newActionItem();
            // Relies on the layout from doNewActionItem, whose first child is the FrameLayout that
            // hosts the action's view.
            ViewGroup container = (ViewGroup) ((ViewGroup) view).getChildAt(0);

            container.addView(v);
            // Tag and listener go on the action's own view, so doClick receives that view and
            // finds the ActionItem in its tag; the wrapper gets the tag too, for doRemoveAction.
            v.setTag(action);
            v.setOnClickListener(this);
            view.setTag(action);

            return view;
        }
        return null;
    }

    public void addAction(ActionItem action) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)V");
        doAddAction(action);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)V");
    }

    /**
     * Appends at the end, since getChildCount is the index one past the last child.
     */
    public void doAddAction(ActionItem action) {
        // Goes through the public indexed addAction, so the SDK check and timing run again, nested
        // inside this call.
        this.addAction(action, this.getChildCount());
    }

    public void addAction(ActionItem action, int index) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;I)V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;I)V");
        doAddAction(action, index);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->addAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;I)V");
    }

    public void doAddAction(ActionItem action, int index) {
        View item = this.createActionView(action);
        if (item != null)
            this.addView(item, index);
    }

    public void removeAllActions() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAllActions()V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAllActions()V");
        doRemoveAllActions();
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAllActions()V");
    }

    /**
     * Removes every child, not only the wrappers built for actions.
     */
    public void doRemoveAllActions() {
        this.removeAllViews();
    }

    public void removeActionAt(int index) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeActionAt(I)V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeActionAt(I)V");
        doRemoveActionAt(index);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeActionAt(I)V");
    }

    /**
     * An index outside 0 to getChildCount() minus 1 is ignored without error.
     */
    public void doRemoveActionAt(int index) {
        if (index >= 0 && index < this.getChildCount())
            this.removeViewAt(index);
    }

    public boolean removeAction(ActionItem action) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Z");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Z");
        boolean result = doRemoveAction(action);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->removeAction(Lcom/mobvista/msdk/mvjscommon/base/ActionBar$a;)Z");
        return result;
    }

    /**
     * Scans the children in order and removes only the first whose tag equals the action. It
     * returns false when nothing matches, including on an empty bar.
     */
    public boolean doRemoveAction(ActionItem action) {
        View item;
        Object tag;
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            item = this.getChildAt(i);
            if (item != null) {
                tag = item.getTag();
                // The instanceof test skips children that carry no ActionItem tag, such as views
                // added directly to the bar.
                if (tag instanceof ActionItem && tag.equals(action)) {
                    this.removeView(item);
                    return true;
                }
            }
        }

        return false;
    }

    public int getActionCount() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getActionCount()I");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return 0;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getActionCount()I");
        int result = doGetActionCount();
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getActionCount()I");
        return result;
    }

    /**
     * Counts all children, so any view added other than through addAction is counted too.
     */
    public int doGetActionCount() {
        return this.getChildCount();
    }

    @Override
    public void onClick(View v) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->onClick(Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->onClick(Landroid/view/View;)V");
        doClick(v);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->onClick(Landroid/view/View;)V");
    }

    /**
     * The view passed in is the action's own view, which doCreateActionView tagged and gave this
     * listener.
     */
    public void doClick(View v) {
        Object tag = v.getTag();

        if (tag instanceof ActionItem) {
            ((ActionItem) tag).performAction(v, this.webView);
        }
    }

    public View newActionItem() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->newActionItem()Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->newActionItem()Landroid/view/View;");
        View result = doNewActionItem();
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->newActionItem()Landroid/view/View;");
        return result;
    }

    /**
     * Builds the wrapper for one action: a LinearLayout of weight 1, which holds a centred
     * FrameLayout. For example, with three actions, any width left after wrapping their content is
     * split equally among the three wrappers.
     */
    public View doNewActionItem() {
        Context ctx = this.getContext();
        LinearLayout viewGroup = new LinearLayout(ctx);
        LayoutParams viewGroupLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Weight 1 on every wrapper is what makes them share the bar's spare width equally.
        viewGroupLayoutParams.weight = 1;
        viewGroup.setLayoutParams(viewGroupLayoutParams);

        FrameLayout frameLayout = new FrameLayout(ctx);
        LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity = Gravity.CENTER;

        frameLayout.setLayoutParams(frameLayoutParams);

        viewGroup.addView(frameLayout);

        return viewGroup;
    }

    /**
     * When the SDK is disabled, returns a new WebView rather than the stored one.
     */
    public WebView getWebView() {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getWebView()Landroid/webkit/WebView;");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return new WebView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getWebView()Landroid/webkit/WebView;");
        WebView result = doGetWebView();
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->getWebView()Landroid/webkit/WebView;");
        return result;
    }

    public WebView doGetWebView() {
        return webView;
    }

    /**
     * While the SDK is disabled the call is dropped, and the stored WebView keeps its earlier
     * value.
     */
    public void setWebView(WebView webView) {
        Logger.d("Mobvista|SafeDK: Execution> Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->setWebView(Landroid/webkit/WebView;)V");
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.mobvista", "Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->setWebView(Landroid/webkit/WebView;)V");
        doSetWebView(webView);
        StartTimeStats.getInstance().stopMeasure("Lcom/mobvista/msdk/mvjscommon/base/ActionBar;->setWebView(Landroid/webkit/WebView;)V");
    }

    public void doSetWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.mobvista")) {
            // Measures to 0 by 0 while the SDK is disabled, so the bar and its actions take no
            // room.
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
