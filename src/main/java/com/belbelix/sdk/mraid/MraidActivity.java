/*
 * Full-screen activity that shows an MRAID ad built from an HTML string carried in its launching
 * intent, and reports the ad's events to the rest of the SDK. buildIntent stores the HTML under
 * the "html" extra. handleCreate reads it back, builds the MRAIDView and registers this activity
 * as both its view listener and its native-feature listener. Close, expand and back-press events
 * call MRAIDBroadcastReceiver, and a browser request opens the shared WebViewPopup, whose
 * dismissal finishes this activity. onCreate and onDestroy do their real work only when
 * DexBridge.isSDKEnabled returns true, and time it with StartTimeStats.
 */
package com.belbelix.sdk.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MraidActivity extends Activity implements MRAIDNativeFeatureListener, MRAIDViewListener {

    /**
     * Set only by handleCreate when the intent carries HTML and left null otherwise, so the
     * lifecycle methods and the close and expand checks must allow for null.
     */
    @Nullable
    private MRAIDView mraidView;

    /**
     * Android creates activities through a public no-argument constructor, which passes the shared
     * StartTimeStats instance to the private one.
     */
    public MraidActivity() {
        this(StartTimeStats.getInstance());
    }

    // Logs and measures the construction of the activity
    private MraidActivity(StartTimeStats startTimeStats) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MraidActivity;-><init>()V");
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MraidActivity;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/mraid/MraidActivity;-><init>()V");
        startTimeStats.stopMeasure("Lcom/belbelix/sdk/mraid/MraidActivity;-><init>()V");
    }

    public static
    @NonNull
    Intent buildIntent(@NonNull Context context, @NonNull String html) {
        // The "html" key must match the one handleCreate reads, and FLAG_ACTIVITY_NEW_TASK lets
        // the intent be started from a context that is not an activity.
        return
                intentAddFlags(
                        intentPutExtra(

                                new Intent(context, MraidActivity.class),
                                "html",
                                html
                        ),
                        Intent.FLAG_ACTIVITY_NEW_TASK
                );
    }

    /**
     * Each of these three wrappers logs the call, then on a null intent returns what
     * DexBridge.generateEmptyObject makes for the type instead of throwing, and otherwise calls
     * the real Intent method.
     */
    public static Intent intentAddFlags(Intent intent, int flags){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");

        return intent.addFlags(flags);
    }

    public static String intentGetStringExtra(Intent intent, String name){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");

        return intent.getStringExtra(name);
    }

    public static Intent intentPutExtra(Intent intent, String name, String value){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");

        return intent.putExtra(name, value);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Touches pass through DetectTouchUtils before normal dispatch, and the result of super is
        // returned unchanged.
        DexBridge.isSDKEnabled("com.belbelix");
        DetectTouchUtils.activityOnTouch(me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Phone calls, calendar events, video, SMS and picture requests are accepted and ignored.
     */
    @Override
    public void mraidNativeFeatureCallTel(String url) {
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        // The dismiss listener ties the popup to this activity, so closing the popup, for example
        // after its redirects resolve, finishes the ad.
        WebViewPopup.show(this, url, null, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        // Runs right after show, even when show returned early because the activity was finishing.
        MRAIDBroadcastReceiver.sendClickBroadcast(this);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        // The identity check ignores callbacks from any MRAIDView other than the one this activity
        // created.
        if (mraidView == this.mraidView) {
            MRAIDBroadcastReceiver.sendHideBroadcast(this);
            finish();
        }
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        if (mraidView == this.mraidView) {
            MRAIDBroadcastReceiver.sendShowBroadcast(this);
        }
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        // Reports every resize as accepted without changing any layout here.
        return true;
    }

    @Override
    public void onBackPressed() {
        // By default super.onBackPressed finishes the activity; the hide broadcast follows.
        super.onBackPressed();
        MRAIDBroadcastReceiver.sendHideBroadcast(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MraidActivity;->onCreate(Landroid/os/Bundle;)V");
        // With the SDK disabled, super.onCreate must still run, because Android requires it, and
        // the activity then finishes without building a view.
        if(!DexBridge.isSDKEnabled("com.belbelix")){
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.belbelix","Lcom/belbelix/sdk/mraid/MraidActivity;->onCreate(Landroid/os/Bundle;)V");
        handleCreate(savedInstanceState);
        StartTimeStats.getInstance().stopMeasure("Lcom/belbelix/sdk/mraid/MraidActivity;->onCreate(Landroid/os/Bundle;)V");
    }

    @Override
    protected void onDestroy() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/mraid/MraidActivity;->onDestroy()V");
        // The disabled path still calls super.onDestroy, as Android requires, but skips destroying
        // the view and closing the popup.
        if(!DexBridge.isSDKEnabled("com.belbelix")){
            super.onDestroy();
            return;
        }
        StartTimeStats.getInstance().startMeasure("com.belbelix","Lcom/belbelix/sdk/mraid/MraidActivity;->onDestroy()V");
        handleDestroy();
        StartTimeStats.getInstance().stopMeasure("Lcom/belbelix/sdk/mraid/MraidActivity;->onDestroy()V");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume reach the ad view only once it exists.
        if(mraidView != null) {
            mraidView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mraidView != null) {
            mraidView.onResume();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void handleCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String html = intentGetStringExtra(getIntent(), "html");
        // Without the extra, the activity sends the hide broadcast and finishes, and mraidView
        // stays null.
        if (html == null) {
            MRAIDBroadcastReceiver.sendHideBroadcast(this);
            finish();
        } else {
            mraidView = new MRAIDView(this, null, html, this, this, true);
            setContentView(mraidView);
        }
    }

    protected void handleDestroy() {
        super.onDestroy();
        if (mraidView != null) {
            mraidView.destroy();
        }
        // The popup is static and shared, so destroying this activity also tears down any popup it
        // opened.
        WebViewPopup.close();
    }
}
