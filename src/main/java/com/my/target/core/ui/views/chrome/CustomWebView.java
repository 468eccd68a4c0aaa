/*
 * Builds an in-app browser screen as a vertical stack: a toolbar with a close button on the left,
 * a title and host block in the middle and an open-outside button on the right, then a thin
 * progress bar, a hidden divider and a WebView filling the rest. The constructor only creates the
 * child views. buildLayout must be called afterwards to style and attach them, and setUrl then
 * loads a page. The WebViewClient and WebChromeClient fields keep the host text, title and
 * progress bar in step with navigation. The two click listeners pass closing to a CloseListener
 * and opening to an outside activity. Most entry points first check DexBridge.isSDKEnabled, return
 * early when it fails, and wrap their work between StartTimeStats startMeasure and stopMeasure.
 */
package com.my.target.core.ui.views.chrome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.target.core.DebugLog;
import com.my.target.core.utils.DensityScaler;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.myTargetCameraBridge;
import com.safedk.android.internal.partials.myTargetNetworkBridge;
import com.safedk.android.utils.Logger;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Custom webView with own design and button to open url in system browser.
 */
public class CustomWebView extends LinearLayout {

    /**
     * View ids set in the static block. The title container anchors its RIGHT_OF and LEFT_OF rules
     * to them, so the two button frames must carry these ids. Both are 0 when the check in the
     * static block fails.
     */
    public static final int rightButtonId;
    public static final int leftButtonId;

    private LinearLayout titleContainer;
    private FrameLayout leftButtonFrame;
    private FrameLayout rightButtonFrame;
    private ProgressBar progressBar;
    private RelativeLayout toolbarLayout;
    private TextView urlText;
    private TextView titleText;
    private ImageButton closeButton;
    private ImageButton openButton;
    private WebView webView;
    private View divider;
    /**
     * Converts dp to pixels for the fallback toolbar height, the cross stroke, paddings and the
     * progress bar height.
     */
    private DensityScaler viewUtils;

    /**
     * Receives close clicks. It may stay null, in which case the close button does nothing.
     */
    private CloseListener listener;

    static {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;-><clinit>()V");
        // Both final ids are assigned on either branch. Real ids come from
        // DensityScaler.generateViewId only when the check passes.
        if (DexBridge.isSDKEnabled("com.my.target")) {
            StartTimeStats.getInstance().startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;-><clinit>()V");
            leftButtonId = DensityScaler.generateViewId();
            rightButtonId = DensityScaler.generateViewId();
            StartTimeStats.getInstance().stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;-><clinit>()V");
        } else {
            leftButtonId = 0;
            rightButtonId = 0;
        }
    }

    public CustomWebView(Context context) {
        super(context);
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;-><init>(Landroid/content/Context;)V");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        // When the check fails, the constructor returns before creating any child view, so every
        // child field stays null.
        if (!DexBridge.startMeasureIfSDKEnabled("com.my.target|Lcom/my/target/core/ui/views/chrome/CustomWebView;-><init>(Landroid/content/Context;)V")) {
            startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;-><init>(Landroid/content/Context;)V");
            return;
        }

        toolbarLayout = new RelativeLayout(context);
        webView = new WebView(context);
        closeButton = new ImageButton(context);
        titleContainer = new LinearLayout(context);
        urlText = new TextView(context);
        titleText = new TextView(context);
        leftButtonFrame = new FrameLayout(context);
        rightButtonFrame = new FrameLayout(context);
        openButton = new ImageButton(context);
        // The horizontal style gives the bar a LayerDrawable progress drawable, which buildLayout
        // casts and replaces.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        divider = new View(context);
        viewUtils = new DensityScaler(context);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Must run once after construction and before a loaded page can be seen: it sizes, styles and
     * wires the children and adds them to this layout. Calling it a second time would add children
     * that already have a parent, which ViewGroup rejects with an exception.
     */
    public final void buildLayout() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->a()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->a()V");

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The toolbar height falls back to 50dp (100px at density 2.0) and is replaced by the
        // theme's action bar size when the theme defines one. This one value also sizes both
        // square button frames and the cross icon.
        int bPadding = viewUtils.dpToPx(50);
        TypedValue tv = new TypedValue();
        // get size from android theme
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            bPadding = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        LayoutParams toolbarParams = new LayoutParams(LayoutParams.MATCH_PARENT, bPadding);
        toolbarLayout.setLayoutParams(toolbarParams);

        LayoutParams closeButtonFrameParams = new LayoutParams(bPadding, bPadding);
        leftButtonFrame.setLayoutParams(closeButtonFrameParams);
        leftButtonFrame.setId(leftButtonId);

        FrameLayout.LayoutParams closeButtonParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        closeButtonParams.gravity = Gravity.CENTER;
        closeButton.setLayoutParams(closeButtonParams);
        // draw a cross icon for the close button
        Bitmap bitmap = Bitmap.createBitmap(bPadding / 4, bPadding / 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(viewUtils.dpToPx(2));
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        canvas.drawLine(0, bitmap.getHeight(), bitmap.getWidth(), 0, paint);
        closeButton.setImageBitmap(bitmap);

        closeButton.setContentDescription("Close");
        closeButton.setOnClickListener(closeClickListener);

        RelativeLayout.LayoutParams openButtonFrameParams = new RelativeLayout.LayoutParams(bPadding, bPadding);
        // ALIGN_PARENT_END follows the layout direction on JELLY_BEAN_MR2 and later; earlier
        // releases only get ALIGN_PARENT_RIGHT.
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            openButtonFrameParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            openButtonFrameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        rightButtonFrame.setLayoutParams(openButtonFrameParams);
        rightButtonFrame.setId(rightButtonId);

        FrameLayout.LayoutParams openButtonParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        openButtonParams.gravity = Gravity.CENTER;
        openButton.setLayoutParams(openButtonParams);

        // Decodes the open icon from embedded Base64 image bytes.
        byte[] byteArray = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAGAAAABgCAQAAABIkb+zAAAAAmJLR0QAAKqNIzIAAAAJcEhZcwAACxMAAAsTAQCanBgAAAAHdElNRQfgAR0KGztQKbC4AAAA8UlEQVR42u2aQQ6EMAzE6IhH8wR+DfeVoCAySRfs82plQ0FNxTQBAAAAAMBXab0frFut4NIeBFTLX4lo4+ufJ+i1z8BI1//sHvz9HSCAAAIIIIAAAiqZo/bl0Vzdi7GECCCAAAJGDlg392wtr77/eEBufXeC/PreBGXoOxOUo+9LUJa+K0F5+p4EZeo7EpSrH5+gbP3oBOXrxyaoQj8yQTX6cQmq0o9KUJ1+TML89A+Ozot+1VznSkxkBBBAAAEEEEAAAQQQ4J8HeqPH3f3+UDMxS4iAgDXt5cVf7iruvVJx/Tuv0aWN//k9AAAAAAB8lx0xVUXCRDTw+wAAAABJRU5ErkJggg==",
                Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inDensity and inTargetDensity both set, BitmapFactory scales the image by
        // densityDpi/640, so a 480dpi screen draws it at three quarters of its pixel size.
        options.inDensity = 640; // 640 is highly possible asset density
        options.inTargetDensity = getContext().getResources().getDisplayMetrics().densityDpi;
        Bitmap openIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        openButton.setImageBitmap(openIconBitmap);
        openButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        openButton.setContentDescription("Open outside");
        openButton.setOnClickListener(openOutsideListener);
        DensityScaler.setButtonBackground(closeButton, 0, Color.LTGRAY);

        DensityScaler.setButtonBackground(openButton, 0, Color.LTGRAY);

        RelativeLayout.LayoutParams urlParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Vertical centring takes no anchor id.
        urlParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The title block is placed between the two button frames, which is why those frames carry
        // leftButtonId and rightButtonId.
        urlParams.addRule(RelativeLayout.RIGHT_OF, leftButtonId);
        urlParams.addRule(RelativeLayout.LEFT_OF, rightButtonId);
        titleContainer.setLayoutParams(urlParams);
        titleContainer.setOrientation(LinearLayout.VERTICAL);
        titleContainer.setPadding(viewUtils.dpToPx(4), viewUtils.dpToPx(4), viewUtils.dpToPx(4), viewUtils.dpToPx(4));
        // Title and host text each get height 0 and weight 1, so they split the container height
        // evenly while the title is visible. While the title is GONE, the host text takes all of
        // the height.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        titleParams.weight = 1;
        // The title stays hidden until the chrome client receives a page title.
        titleText.setVisibility(GONE);
        titleText.setLayoutParams(titleParams);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setSingleLine();
        // Middle ellipsis keeps both the start and the end of long text visible.
        titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        LayoutParams urlTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        urlTextParams.weight = 1;
        urlText.setLayoutParams(urlTextParams);
        urlText.setSingleLine();
        urlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        urlText.setEllipsize(TextUtils.TruncateAt.MIDDLE);

        LayoutParams webViewParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewParams);
        // JavaScript is enabled. Overview mode together with a wide viewport zooms out so the
        // page's full width fits. Pinch zoom stays available, while the on-screen zoom buttons are
        // hidden on HONEYCOMB and later.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if (DensityScaler.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // These clients keep urlText, titleText and the progress bar updated. destroyWebView
        // detaches them again.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);

        // Replaces the bar's layers with a pale background and a blue fill clipped from the left,
        // so the visible fill width follows the progress level.
        ColorDrawable colorDrawable = new ColorDrawable(0xFF03A9F4);
        ClipDrawable clipDrawable = new ClipDrawable(colorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        ColorDrawable backDrawable = new ColorDrawable(0xFFE1F5FE);
        LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        layerDrawable.setDrawableByLayerId(android.R.id.background, backDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);
        progressBar.setProgressDrawable(layerDrawable);

        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, viewUtils.dpToPx(2));
        progressBar.setLayoutParams(progressParams);
        progressBar.setProgress(0);

        // The order of addView sets the visual stack from top to bottom: toolbar, progress bar,
        // divider, WebView. Inside the toolbar, the title container is added between the two
        // frames.
        titleContainer.addView(titleText);
        titleContainer.addView(urlText);
        leftButtonFrame.addView(closeButton);
        rightButtonFrame.addView(openButton);
        toolbarLayout.addView(leftButtonFrame);
        toolbarLayout.addView(titleContainer);
        toolbarLayout.addView(rightButtonFrame);
        addView(toolbarLayout);

        divider.setBackgroundColor(0xFFAAAAAA);
        // The divider is 1 pixel high, not 1dp. It is hidden while a page loads and shown once
        // progress reaches 100.
        RelativeLayout.LayoutParams dividerParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divider.setVisibility(GONE);
        divider.setLayoutParams(dividerParams);

        addView(progressBar);
        addView(divider);
        addView(webView);
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->a()V");
    }

    /**
     * Returns false without asking the WebView when the check fails. Otherwise it reports whether
     * the WebView has history to go back to.
     */
    public final boolean canGoBack() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->b()Z");
        if (!DexBridge.isSDKEnabled("com.my.target")) return false;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->b()Z");
        boolean myTarget = webView.canGoBack();
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->b()Z");
        return myTarget;
    }

    public final void goBack() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->c()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->c()V");
        webView.goBack();
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->c()V");
    }

    /**
     * Both clients are cleared before destroy so that late callbacks cannot update urlText,
     * titleText or the progress bar. The WebView is not removed from this layout here.
     */
    public final void destroyWebView() {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->d()V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->d()V");
        if (webView != null) {
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->d()V");
    }

    /**
     * When the check fails, the view measures to 0x0 and so takes no space, even though none of
     * its children were created.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.my.target")) {
            setMeasuredDimension(0,0);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setListener(CloseListener listener) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->setListener(Lcom/my/target/core/ui/views/chrome/CustomWebView$a;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->setListener(Lcom/my/target/core/ui/views/chrome/CustomWebView$a;)V");
        this.listener = listener;
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->setListener(Lcom/my/target/core/ui/views/chrome/CustomWebView$a;)V");
    }

    public void setUrl(final String url) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->setUrl(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.my.target")) return;
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->setUrl(Ljava/lang/String;)V");
        myTargetNetworkBridge.webviewLoadUrl(webView, url);
        urlText.setText(getHostUrl(url));
        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->setUrl(Ljava/lang/String;)V");
    }

    /**
     * Every navigation started inside the page, such as a link click, is loaded by this same view,
     * and returning true stops the WebView from handling it itself. The host text is refreshed
     * here because setUrl is not called for these loads.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            myTargetNetworkBridge.webviewLoadUrl(view, url);
            urlText.setText(getHostUrl(url));
            return true;
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Reads view.getTitle() rather than the title argument, then reveals the title line,
            // which takes half of the container height.
            titleText.setText(view.getTitle());
            titleText.setVisibility(VISIBLE);
        }

        @Override
        public final void onProgressChanged(WebView view, int newProgress) {
            // The bar reappears only when a load reports less than 100 while the bar is hidden. At
            // 100 or more it is hidden again and the divider takes its place. For example, 30
            // shows a 30% fill on the default maximum of 100, and 100 swaps the bar for the
            // divider.
            if (newProgress < 100 && progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
                divider.setVisibility(GONE);
            }

            progressBar.setProgress(newProgress);
            if (newProgress >= 100) {
                progressBar.setVisibility(GONE);
                divider.setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Reduces an url to its scheme and host, or returns it unchanged if it cannot be parsed.
     */
    private static String getHostUrl(String url) {
        Logger.d("myTarget|SafeDK: Execution> Lcom/my/target/core/ui/views/chrome/CustomWebView;->b(Ljava/lang/String;)Ljava/lang/String;");
        // When the check fails, the result comes from DexBridge.generateEmptyObject instead of
        // from the url.
        if (!DexBridge.isSDKEnabled("com.my.target")) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.my.target", "Lcom/my/target/core/ui/views/chrome/CustomWebView;->b(Ljava/lang/String;)Ljava/lang/String;");

        // A parseable url becomes its scheme, then "://", then its host, so the path and query are
        // dropped. On URISyntaxException, the input is returned as it was passed.
        URI uri = null;
        try {
            uri = new URI(url);
            url = uri.getScheme() + "://" + uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        startTimeStats.stopMeasure("Lcom/my/target/core/ui/views/chrome/CustomWebView;->b(Ljava/lang/String;)Ljava/lang/String;");
        return url;
    }

    /**
     * Only notifies the listener. Closing or removing this view is left to the listener.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (listener != null) {
                listener.onWebViewClosed();
            }
        }
    };

    /**
     * Uses the WebView's current url, so pages reached by in-page navigation also open outside.
     * Nothing happens while getUrl is null or empty, for example before any page has loaded.
     */
    private View.OnClickListener openOutsideListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK; without it, Android throws.
                    if (!(getContext() instanceof Activity)) {
                        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
                    BrandSafetyUtils.detectAdClick(i);
                    myTargetCameraBridge.activityStartActivity(getContext(), i);
                } catch (Exception e) {
                    DebugLog.log("unable to open url " + url);
                }
            }
        }
    };

    /**
     * Implemented by the owner of this view to react to the close button, and passed in through
     * setListener.
     */
    public interface CloseListener {
        void onWebViewClosed();
    }
}
