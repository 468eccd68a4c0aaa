/*
 * Shows a VAST video ad inline inside a RelativeLayout, with a PlayerTextureView at the bottom, a
 * transparent tap overlay, bottom controls and a centred EndCardView stacked above it. After
 * setVast stores a model, the next onMeasure builds a VastPresenter and points the player at a
 * streaming URL or a cached file, or subscribes to EventManager until the download finishes.
 * Callbacks from the player, the surface, the VisibilityTracker, the controls and the activity
 * lifecycle then drive playback. Pause and resume share the pausedByUser and wasPlaying flags, and
 * each playback step becomes a presenter tracking call and an optional Listener call. Fullscreen
 * moves the view into the activity's content view and later puts it back with its saved layout
 * params. Most methods come in pairs: a wrapper returns early when DexBridge reports the
 * com.belbelix SDK disabled, and otherwise times a matching Impl method with StartTimeStats.
 */
package com.belbelix.sdk.vast.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.EventManager;
import com.belbelix.sdk.vast.EventSubscriber;
import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.VastMediaLoadingEventSubscriber;
import com.belbelix.sdk.vast.domain.CacheStatus;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.widget.tracking.PercentVisibilityOptions;
import com.belbelix.sdk.vast.widget.tracking.TrackingOptions;
import com.belbelix.sdk.vast.widget.tracking.VastVisibilityOptions;
import com.belbelix.sdk.vast.widget.tracking.VisibilityTracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * VAST View used for video native ads
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class NativeVastView extends RelativeLayout
        implements Application.ActivityLifecycleCallbacks,
                TextureView.SurfaceTextureListener,
                PlayerTextureView.Listener,
                VastControlsView.ControlsListener,
                VisibilityTracker.TrackerListener {

    /**
     * Receives video playback events.
     */
    public interface Listener {
        void onClick();

        /**
         * Called when the video cannot be set up or played.
         */
        void onError();

        /**
         * Called when the video starts playing.
         */
        void onStarted();

        /**
         * Called after video playback has completed.
         */
        void onCompleted();
    }

    // Attributes

    @Nullable
    private Listener listener;
    /**
     * Created by setupVastImpl on the first measure after setVast; onMeasureImpl treats null as
     * "not set up yet". clearImpl releases it and sets it back to null. Each tracking helper
     * checks it for null, so tracking calls made before setup or after clear do nothing.
     */
    @Nullable
    private VastPresenter presenter;
    /**
     * Written only by setVastImpl and read only by onMeasureImpl, which builds the presenter from
     * it. clearImpl does not reset it, so the same model can be set up again.
     */
    @Nullable
    private VastModel vast;

    /**
     * The user's mute choice, which starts muted. onMuteClickedImpl records it, and
     * restoreControlsImpl applies it again when fullscreen ends, because
     * enterFullscreenControlsImpl unmutes the player without changing this field.
     */
    private boolean muted = true;
    /**
     * Last visibility reported by the tracker. It is false until the first report, so
     * setVideoUriImpl pauses a video whose source is set before the view has been seen.
     */
    private boolean visible;
    /**
     * Set true by onVideoStartedImpl and false by completion and replay. resumeIfPausedImpl runs
     * the start sequence only while it is false and the player is playing.
     */
    private boolean completed;
    /**
     * Set by pauseIfPlayingImpl whenever it pauses a playing video, whatever the cause (tracker,
     * activity pause or onPause). Cleared when resumeIfPausedImpl restarts playback. While it is
     * set, further pause requests are ignored.
     */
    private boolean pausedByUser;
    /**
     * Whether the player was playing at the last pauseIfPlayingImpl that ran. A resume needs both
     * this and pausedByUser to be set. setupVastImpl resets it to false.
     */
    private boolean wasPlaying;
    /**
     * Video pixel size read from the player in onVideoPreparedImpl, with a null value stored as 0.
     * resizeImpl does nothing while either dimension is 0.
     */
    protected int contentWidth;
    protected int contentHeight;
    /**
     * Waits for the media file while it loads; clear and destroy unsubscribe it.
     */
    @Nullable
    private EventSubscriber mediaSubscriber;
    /**
     * Copied from the inline layout params at the moment fullscreen is entered.
     */
    protected int savedWidth;
    protected int savedHeight;
    /**
     * True while the view sits in the activity content view. While it is true, onMeasureImpl skips
     * its 16:9 sizing, and the back key listener acts only then.
     */
    private boolean fullscreen;
    /**
     * Layout params from the inline parent, captured before the view is removed. Exiting
     * fullscreen sets them on the view again, which brings back the inline size.
     */
    @Nullable
    private ViewGroup.LayoutParams savedLayoutParams;

    // Native
    @NonNull
    private PlayerTextureView player;
    /**
     * Full-size transparent layer above the player that receives taps. setupVastImpl installs its
     * click listener.
     */
    @NonNull
    private RelativeLayout overlayView;
    @NonNull
    private VastControlsView controls;

    /**
     * The inline parent, captured on the first fullscreen entry and kept after that. It is made
     * focusable and given keyListener, so the back key can end fullscreen.
     */
    @Nullable
    private ViewGroup contentParent;
    @NonNull
    private EndCardView endCard;
    /**
     * Percent threshold for the VisibilityTracker, copied from the shared VastVisibilityOptions in
     * the constructor.
     */
    @NonNull
    private TrackingOptions visibilityOptions;
    @NonNull
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(@NonNull View v, int keyCode, @NonNull KeyEvent event) {
            // Only key-up is handled, so one back press toggles fullscreen once. The back press is
            // consumed only while fullscreen; every other key, and key-down, returns false and
            // passes on.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK && fullscreen) {
                    onFullscreenClicked();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Built again in onVideoPreparedImpl, so visibility reports start only once a video is
     * prepared. Its listener is removed on pause and in fullscreen, and set again on resume and
     * when fullscreen ends.
     */
    @Nullable
    private VisibilityTracker visibilityTracker;
    /**
     * Last URI given to the player, kept so the surface callbacks can set it again while no media
     * player exists. setVideoUriImpl clears it when the player throws.
     */
    @Nullable
    private Uri videoUri;

    public NativeVastView(@NonNull Context context) {
        super(context);
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;-><init>(Landroid/content/Context;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;-><init>(Landroid/content/Context;)V");
        // When the SDK is disabled, construction stops here: no children are created and the view
        // fields stay null. The wrappers below also return early in that state, so none of them
        // reach those fields.
        if (!DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/widget/NativeVastView;-><init>(Landroid/content/Context;)V")) {
            instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;-><init>(Landroid/content/Context;)V");
            return;
        }
        // Lifecycle callbacks are registered only when the context is an Activity.
        // onActivityDestroyedImpl unregisters them when that same activity is destroyed.
        if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
        }

        setId(R.id.avo_vast_native_view);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(Color.BLACK);

        // Children are added in z-order: the player at the bottom, the overlay above it for taps,
        // the controls pinned to the bottom edge, and the end card centred on top.
        player = new PlayerTextureView(context);
        player.setId(R.id.avo_vast_surface);
        player.setListener(this);
        player.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams playerLayoutParams = new LayoutParamsBuilder()
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        addView(player, playerLayoutParams);

        overlayView = new RelativeLayout(context);
        overlayView.setId(R.id.avo_vast_overlay_view);
        overlayView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams overlayParams = new LayoutParamsBuilder()
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        addView(overlayView, overlayParams);

        controls = new VastControlsView(context);
        controls.setListener(this);
        // The controls start invisible. onVideoPreparedImpl toggles them once the video is ready,
        // and overlay taps toggle them after that.
        controls.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams controlsParams = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(ALIGN_PARENT_BOTTOM)
                .build();
        addView(controls, controlsParams);

        endCard = new EndCardView(context);
        RelativeLayout.LayoutParams endCardParams = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(CENTER_IN_PARENT)
                .build();
        addView(endCard, endCardParams);

        // Only the minimum visible percent is taken from the shared options.
        VastVisibilityOptions visibilityOptions = VastVisibilityOptions.getVastVisibilityOptions();
        this.visibilityOptions = new PercentVisibilityOptions(visibilityOptions.minVisiblePercent);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;-><init>(Landroid/content/Context;)V");
    }

    // Public Methods

    public void setListenerImpl(@Nullable Listener listener) {
        this.listener = listener;
    }

    /**
     * Sets the listener.
     *
     * @param listener the {@link Listener} object
     */
    public void setListener(@Nullable Listener listener) {
        // Like every wrapper in this class, this does nothing when DexBridge reports the
        // com.belbelix SDK disabled. Otherwise it times the Impl call with StartTimeStats.
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->setListener(Lcom/belbelix/sdk/vast/widget/NativeVastView$Listener;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->setListener(Lcom/belbelix/sdk/vast/widget/NativeVastView$Listener;)V");
        setListenerImpl(listener);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->setListener(Lcom/belbelix/sdk/vast/widget/NativeVastView$Listener;)V");
    }

    /**
     * Stores the model and nothing else. Setup happens in onMeasureImpl only while presenter is
     * null, so a model passed in after setup does not change the source until clearImpl has nulled
     * the presenter.
     */
    public void setVastImpl(@NonNull VastModel vast) {
        this.vast = vast;
    }

    /**
     * Sets the {@link VastModel}; the view is set up on the next measure.
     *
     * @param vast
     *      the {@link VastModel} to show
     */
    public void setVast(@NonNull VastModel vast) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        setVastImpl(vast);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
    }

    /**
     * The tracker listener is set again before resuming, so later visibility changes can pause and
     * resume playback. resumeIfPaused restarts only a video that pauseIfPlayingImpl itself paused.
     */
    public void onResumeImpl() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(this);
        }
        resumeIfPaused();
    }

    /**
     * Notify the {@link PlayerTextureView} that the activity is now in the Resumed state,
     * which means the video playback should be continued.
     */
    public void onResume() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onResume()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onResume()V");
        onResumeImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onResume()V");
    }

    /**
     * The tracker listener is removed first, so a visibility report during pause cannot restart
     * the video. The pause then records wasPlaying for the next resume.
     */
    public void onPauseImpl() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
        }
        pauseIfPlaying();
    }

    /**
     * Notify the {@link PlayerTextureView} that the activity is now in the Paused state,
     * which means {@link PlayerTextureView#isPlaying()} should be paused.
     */
    public void onPause() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPause()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPause()V");
        onPauseImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPause()V");
    }

    public void destroyImpl() {
        // Unless the player failed to prepare, the presenter receives the progress-stopped,
        // midpoint and first-quartile tracking calls before teardown. Unlike clearImpl, this keeps
        // the presenter, the tracker reference and the player, and does not release them.
        if (!player.isPrepareFailed()) {
            onProgressStopped();
            onMidpoint();
            onFirstQuartile();
        }
        // The tracker's listener and the media subscriber are cleared before destroy so no
        // callback reaches this view afterwards.
        EventManager.getInstance().unsubscribe(mediaSubscriber);
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
            visibilityTracker.destroy();
        }
    }

    /**
     * Notify that the activity is now in the Destroyed state.
     */
    public void destroy() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->destroy()V");
        destroyImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->destroy()V");
    }

    @NonNull
    private EventSubscriber createMediaSubscriberImpl(final String url) {
        // The subscriber unsubscribes itself from EventManager in both callbacks. A load error
        // goes through onError, which sends presenter error tracking and calls the listener. A
        // finished download turns the local path into a file URI for setVideoUri.
        final VastMediaLoadingEventSubscriber subscriber = new VastMediaLoadingEventSubscriber(url);
        subscriber.setListener(new VastMediaLoadingEventSubscriber.Listener() {
            @Override
            public void onError(@NonNull String msg, @Nullable String url) {
                EventManager.getInstance().unsubscribe(subscriber);
                NativeVastView.this.onError();
            }

            @Override
            public void onLoaded(@NonNull String originalUrl, @NonNull String localUrl) {
                EventManager.getInstance().unsubscribe(subscriber);
                Uri uri = Uri.fromFile(new File(localUrl));
                NativeVastView.this.setVideoUri(uri);
            }
        });
        return subscriber;
    }

    @NonNull
    private EventSubscriber createMediaSubscriber(@NonNull String url) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(Ljava/lang/String;)Lcom/belbelix/sdk/vast/EventSubscriber;");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(Ljava/lang/String;)Lcom/belbelix/sdk/vast/EventSubscriber;");
        EventSubscriber subscriber = createMediaSubscriberImpl(url);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(Ljava/lang/String;)Lcom/belbelix/sdk/vast/EventSubscriber;");
        return subscriber;
    }

    @Override
    public void onError() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onError()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onError()V");
        onErrorImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onError()V");
    }

    /**
     * Fullscreen always plays with sound, and the controls switch to their fullscreen mode. With
     * the tracker listener removed, visibility reports no longer pause or resume playback. The
     * muted field is left alone so restoreControlsImpl can apply the inline choice again.
     */
    private void enterFullscreenControlsImpl() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
        }
        player.unmute();
        controls.showUnmuted();
        controls.enterFullscreenMode();
    }

    private void enterFullscreenControls() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->c()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->c()V");
        enterFullscreenControlsImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->c()V");
    }

    /**
     * Applies the saved mute choice to both the player and the controls, leaves fullscreen mode,
     * then sets again the tracker listener that fullscreen removed.
     */
    private void restoreControlsImpl() {
        if (muted) {
            player.mute();
            controls.showMuted();
        } else {
            player.unmute();
            controls.showUnmuted();
        }
        controls.exitFullscreenMode();
        if (visibilityTracker != null) {
            visibilityTracker.setListener(this);
        }
    }

    private void restoreControls() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->d()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->d()V");
        restoreControlsImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->d()V");
    }

    /**
     * Each tracking helper from here on forwards one event to the presenter. It does nothing
     * before setupVast has created the presenter or after clearImpl has released it.
     */
    private void onPlaybackResumedImpl() {
        if (presenter != null) {
            presenter.trackResumed();
        }
    }

    private void onPlaybackResumed() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->e()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->e()V");
        onPlaybackResumedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->e()V");
    }

    private void onPlaybackPausedImpl() {
        if (presenter != null) {
            presenter.trackPaused();
        }
    }

    private void onPlaybackPaused() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->f()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->f()V");
        onPlaybackPausedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->f()V");
    }

    private void onFirstQuartileImpl() {
        if (presenter != null) {
            presenter.trackFirstQuartile();
        }
    }

    private void onFirstQuartile() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->g()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->g()V");
        onFirstQuartileImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->g()V");
    }

    private void onMidpointImpl() {
        if (presenter != null) {
            presenter.trackMidpoint();
        }
    }

    private void onMidpoint() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->h()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->h()V");
        onMidpointImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->h()V");
    }

    private void onThirdQuartileImpl() {
        if (presenter != null) {
            presenter.trackThirdQuartile();
        }
    }

    private void onThirdQuartile() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->i()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->i()V");
        onThirdQuartileImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->i()V");
    }

    private void onSkippedImpl() {
        if (presenter != null) {
            presenter.trackSkipped();
        }
    }

    private void onSkipped() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->j()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->j()V");
        onSkippedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->j()V");
    }

    private void onProgressStoppedImpl() {
        if (presenter != null) {
            presenter.trackProgressStopped();
        }
    }

    private void onProgressStopped() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->k()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->k()V");
        onProgressStoppedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->k()V");
    }

    private void onPlaybackCompletedPresenterImpl() {
        if (presenter != null) {
            presenter.trackCompleted();
        }
    }

    private void onPlaybackCompletedPresenter() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->l()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->l()V");
        onPlaybackCompletedPresenterImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->l()V");
    }

    private void onErrorPresenterImpl() {
        if (presenter != null) {
            presenter.trackError();
        }
    }

    private void onErrorPresenter() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->m()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->m()V");
        onErrorPresenterImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->m()V");
    }

    private void onStartedPresenterImpl() {
        if (presenter != null) {
            presenter.trackStarted();
        }
    }

    private void onStartedPresenter() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->n()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->n()V");
        onStartedPresenterImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->n()V");
    }

    /**
     * Resets wasPlaying, builds the presenter, sets up overlay taps, then picks the video source
     * from the cache status of the media model.
     */
    private void setupVastImpl(final VastModel vast) {
        wasPlaying = false;
        presenter = new VastPresenter(vast);
        overlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Taps are ignored until the TextureView has a surface, a media player exists and
                // the duration is positive, so the controls cannot be toggled before a video is
                // ready.
                if (player.isAvailable() && player.mediaPlayer != null && player.getDuration() > 0) {
                    controls.onVideoClicked();
                    controls.toggleVisibility();
                }
            }
        });

        // Without a video only the end card remains: the player is hidden and the progress
        // indicator is cleared. No tracking or listener call is made.
        if (!vast.hasVideo()) {
            player.hide();
            endCard.hideProgress();

        } else if (vast.mediaModel != null) {
            // Video based Vast
            presenter = new VastPresenter(vast);
            // A model that reports a video but has a null media model falls through both branches
            // and gets no source and no error.
            CacheStatus cacheStatus = vast.mediaModel.cacheStatus;
            switch (cacheStatus.status) {
                case STREAMING:
                    // Streaming plays the remote media URL directly.
                    Uri uri = Uri.parse(vast.mediaModel.mediaUrl);
                    setVideoUri(uri);
                    break;
                case LOADED:
                    // A LOADED status must carry a file path; an empty one throws
                    // IllegalStateException, which leaves through onMeasure.
                    if (TextUtils.isEmpty(cacheStatus.url)) {
                        // programming error
                        throw new IllegalStateException("Cache url is empty for status LOADED");
                    }
                    Uri cacheUri = Uri.fromFile(new File(cacheStatus.url));
                    setVideoUri(cacheUri);
                    break;
                case IS_LOADING:
                    // While the download runs, the end card shows progress and a subscriber waits
                    // on EventManager. Its onLoaded later calls setVideoUri with the local file.
                    endCard.showProgress();
                    mediaSubscriber = createMediaSubscriber(vast.mediaModel.mediaUrl);
                    EventManager.getInstance().subscribe(mediaSubscriber, VastMediaLoadingEventSubscriber
                            .getEventActions());
                    break;
                case ERROR:
                    // A failed cache reports straight to the presenter and the listener. The
                    // player is never given a source.
                    presenter.trackError();
                    if (listener != null) {
                        listener.onError();
                    }
                    break;
            }
        }
    }

    private void setupVast(@NonNull VastModel vast) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->setupVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->setupVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        setupVastImpl(vast);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->setupVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
    }

    /**
     * Pauses any playing video ad.
     */
    void pauseIfPlaying() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->a()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->a()V");
        pauseIfPlayingImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->a()V");
    }

    @VisibleForTesting
    void setMeasuredSize(int width, int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(II)V");
        setMeasuredSizeImpl(width, height);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->a(II)V");
    }

    /**
     * Resumes any paused video ad.
     */
    void resumeIfPaused() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->b()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->b()V");
        resumeIfPausedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->b()V");
    }

    /**
     * Teardown before the view is reused: the tracker and the presenter are released and set to
     * null, the player is released and the listener is dropped. The vast field is kept, so the
     * next onMeasure finds presenter null and runs setupVast again with the same model.
     */
    public void clearImpl() {
        EventManager.getInstance().unsubscribe(mediaSubscriber);
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
            visibilityTracker.destroy();
            visibilityTracker = null;
        }
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        player.release();
        listener = null;
    }

    public void clear() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->clear()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->clear()V");
        clearImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->clear()V");
    }

    public void onVideoStartedImpl() {
        // Order: started tracking, then resumed tracking unless this view paused the video, then
        // the listener. Setting completed stops resumeIfPausedImpl from running this sequence
        // again until completion or replay clears it.
        completed = true;
        onStartedPresenter();
        if (!pausedByUser) {
            onPlaybackResumed();
        }
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onVideoStarted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoStarted()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoStarted()V");
        onVideoStartedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoStarted()V");
    }

    public void onVisibilityChangedImpl(View view, boolean visible) {
        // Visibility drives autoplay: becoming visible resumes a video this view paused, and
        // becoming hidden pauses a playing one. The flag is stored first so that a later
        // setVideoUriImpl sees it.
        this.visible = visible;
        if (visible) {
            resumeIfPaused();
        } else {
            pauseIfPlaying();
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View view, boolean visible) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVisibilityChanged(Landroid/view/View;Z)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVisibilityChanged(Landroid/view/View;Z)V");
        onVisibilityChangedImpl(view, visible);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVisibilityChanged(Landroid/view/View;Z)V");
    }

    public void onVideoPreparedImpl() {
        // When the video is ready, the progress indicator is hidden and the controls are toggled
        // from their invisible start. A new VisibilityTracker replaces any old one, which is
        // destroyed first. Null content sizes become 0, which makes resizeImpl skip until real
        // sizes exist.
        endCard.hideProgress();
        controls.toggleVisibility();
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
        }
        visibilityTracker = new VisibilityTracker(this, visibilityOptions);
        visibilityTracker.setListener(this);
        Integer height = player.getContentHeight();
        contentHeight = height == null ? 0 : height;
        Integer width = player.getContentWidth();
        contentWidth = width == null ? 0 : width;
        player.updateTextureViewSize();
    }

    @Override
    public void onVideoPrepared() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepared()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepared()V");
        onVideoPreparedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepared()V");
    }

    public void onVideoPrepareImpl() {
        // Progress shows while the player prepares. If the player is paused and resume succeeds,
        // resumed tracking is sent.
        endCard.showProgress();
        if (player.isPaused() && player.resume()) {
            onPlaybackResumed();
        }
    }

    @Override
    public void onVideoPrepare() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepare()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepare()V");
        onVideoPrepareImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onVideoPrepare()V");
    }

    public void onSurfaceTextureAvailableImpl(SurfaceTexture surface, int width, int height) {
        // When a surface appears while a URI is stored but no media player exists, the stored URI
        // is given to the player again. This covers a source set before the TextureView had its
        // surface.
        if (videoUri != null && player.mediaPlayer == null) {
            setVideoUri(videoUri);
        }
    }

    // called when the surface is created for later use.
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        onSurfaceTextureAvailableImpl(surface, width, height);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
    }

    public boolean onSurfaceTextureDestroyedImpl(SurfaceTexture surface) {
        // With a stored URI and no media player, the URI is set again. Any other state, including
        // no URI, calls only the listener's onError, without presenter tracking. By the
        // TextureView contract, returning false leaves releasing the SurfaceTexture to the
        // application.
        if (videoUri != null && player.mediaPlayer == null) {
            setVideoUri(videoUri);
        } else if (listener != null) {
            listener.onError();
        }
        return false;
    }

    // when the surface is about to be destroyed
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        boolean result = onSurfaceTextureDestroyedImpl(surfaceTexture);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        return result;
    }

    /**
     * Size changes of the surface are not acted on. Sizing goes through resizeImpl and the
     * player's updateTextureViewSize.
     */
    public void onSurfaceTextureSizeChangedImpl(SurfaceTexture surface, int width, int height) {
    }

    // when the surface changes size
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        onSurfaceTextureSizeChangedImpl(surface, width, height);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
    }

    public void onSurfaceTextureUpdatedImpl(SurfaceTexture surface) {
    }

    // when the surface is updated
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        onSurfaceTextureUpdatedImpl(surface);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
    }

    /**
     * Applies the choice to the player and records it so that restoreControlsImpl can apply it
     * again after fullscreen.
     */
    public void onMuteClickedImpl(boolean mute) {
        if (mute) {
            player.mute();
        } else {
            player.unmute();
        }
        muted = mute;
    }

    @Override
    public void onMuteClicked(boolean mute) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMuteClicked(Z)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMuteClicked(Z)V");
        onMuteClickedImpl(mute);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMuteClicked(Z)V");
    }

    public void onPlaybackCompletedImpl() {
        // Paused tracking is sent, the controls switch to replay, and completed is cleared.
        // Completion tracking and the listener's onCompleted happen only when the player did not
        // fail to prepare.
        onPlaybackPaused();
        endCard.hideProgress();
        controls.showReplay();
        completed = false;
        if (!player.isPrepareFailed()) {
            onPlaybackCompletedPresenter();
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }

    @Override
    public void onPlaybackCompleted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPlaybackCompleted()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPlaybackCompleted()V");
        onPlaybackCompletedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onPlaybackCompleted()V");
    }

    public void onReplayClickedImpl() {
        // Rewinds to 0 and starts again, toggles the controls, hides replay, then sends resumed
        // tracking. Started tracking is not sent here.
        player.seekTo(0);
        player.start();
        controls.toggleVisibility();
        controls.hideReplay();
        onPlaybackResumed();
        completed = false;
    }

    @Override
    public void onReplayClicked() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onReplayClicked()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onReplayClicked()V");
        onReplayClickedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onReplayClicked()V");
    }

    public void onFullscreenClickedImpl() {
        // Entering fullscreen removes the view from its inline parent and adds it to the
        // activity's android.R.id.content at MATCH_PARENT, then fits the video to its new parent.
        // Leaving removes it and adds it back to the saved parent with the saved params. Either
        // branch then switches the controls.
        if (!fullscreen) {
            fullscreen = true;

            View rootContent = getRootView().findViewById(android.R.id.content);
            final ViewParent parent = getParent();

            if (parent instanceof ViewGroup) {
                // The inline parent is captured only on the first entry. Later entries reuse the
                // stored parent, so focus and the key listener are set up once.
                if (contentParent == null) {
                    contentParent = (ViewGroup) parent;
                    contentParent.setFocusableInTouchMode(true);
                    contentParent.requestFocus();
                    contentParent.setOnKeyListener(keyListener);
                }

                this.player.setDetachedByFullscreen(true);
                // The params are saved before removeView, while they still describe the inline
                // size that exiting will restore.
                savedLayoutParams = getLayoutParams();
                savedWidth = savedLayoutParams.width;
                savedHeight = savedLayoutParams.height;
                contentParent.removeView(this);
            }

            if (rootContent instanceof ViewGroup) {
                // Fullscreen uses the background colour resource. Leaving sets the background to
                // transparent.
                this.setBackgroundColor(getResources().getColor(R.color.avo_vast_fullscreen_background));
                final ViewGroup.LayoutParams fullscreenLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((ViewGroup) rootContent).addView(this, fullscreenLayoutParams);
                // resize runs after addView, so getParent in resizeImpl returns the content view
                // and the video is fitted to it.
                resize();
            }

            enterFullscreenControls();

        } else {
            fullscreen = false;
            final ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {

                boolean restoreContentParent = false;

                // The view goes back inline only if the saved parent is still attached to a parent
                // of its own. Otherwise it is just removed from the content view and left
                // detached.
                if (contentParent != null && contentParent.getParent() != null) {
                    restoreContentParent = true;
                    this.player.setDetachedByFullscreen(true);
                }

                ViewGroup vg = (ViewGroup) parent;
                this.setBackgroundColor(Color.TRANSPARENT);
                vg.removeView(this);

                if (restoreContentParent) {
                    contentParent.addView(this);
                    // The saved params are set after addView and replace the MATCH_PARENT params
                    // the view carried in fullscreen.
                    this.setLayoutParams(savedLayoutParams);
                }
            }

            // The controls are restored even when the view could not go back inline.
            restoreControls();
        }
    }

    @Override
    public void onFullscreenClicked() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onFullscreenClicked()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onFullscreenClicked()V");
        onFullscreenClickedImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onFullscreenClicked()V");
    }

    protected void onAttachedToWindowImpl() {
        // super runs first, then the tracker's onPreDraw is triggered so visibility is checked on
        // attach. Detach does the same below.
        super.onAttachedToWindow();
        if (visibilityTracker != null) {
            visibilityTracker.onPreDraw();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onAttachedToWindow()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            super.onAttachedToWindow();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onAttachedToWindow()V");
        onAttachedToWindowImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onAttachedToWindow()V");
    }

    protected void onDetachedFromWindowImpl() {
        super.onDetachedFromWindow();
        if (visibilityTracker != null) {
            visibilityTracker.onPreDraw();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onDetachedFromWindow()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            super.onDetachedFromWindow();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onDetachedFromWindow()V");
        onDetachedFromWindowImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onDetachedFromWindow()V");
    }

    /**
     * Tracking runs before the listener, so the error is recorded even if the listener then calls
     * clear and releases the presenter.
     */
    public void onErrorImpl() {
        onErrorPresenter();
        if (listener != null) {
            listener.onError();
        }
    }

    public void resizeImpl() {
        // A content dimension of 0 (not reported yet, or missing) means "size unknown", and the
        // method returns without touching the layout.
        if (contentHeight <= 0 || contentWidth <= 0) {
            return;
        }

        // In fullscreen mode the parent is the content view.
        View root = (View) getParent();
        if(root != null) {
            // Letterbox fit: compare the video ratio with the parent ratio. A 1920x1080 video
            // (1.78) in a 1080x1920 parent (0.56) is wider, so width = 1080 and height = 1080 /
            // 1.78 = 607. A 640x480 video (1.33) in a 2000x1000 parent (2.0) takes height = 1000
            // and width = 1333.
            float targetRatio = (float) contentWidth / (float) contentHeight;
            int uiWidth = root.getWidth();
            int uiHeight = root.getHeight();

            // A parent of height 0 gives an infinite ratio, or NaN for 0x0. The comparison is then
            // false, the else branch runs, and both width and height become 0.
            float uiRatio = (float) uiWidth / (float) uiHeight;

            int width;
            int height;
            if(targetRatio > uiRatio) {
                width = uiWidth;
                height = (int) ((float) width / targetRatio);
            } else {
                height = uiHeight;
                width = (int) ((float) height * targetRatio);
            }

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) player.getLayoutParams();
            // only update when the size changed
            if(contentLayoutParams.width != width || contentLayoutParams.height != height) {
                contentLayoutParams.width = width;
                contentLayoutParams.height = height;
                // Centring splits the leftover space evenly on both sides. The FIT scale type and
                // updateTextureViewSize then fit the texture to the new bounds.
                contentLayoutParams.addRule(CENTER_IN_PARENT);
                player.setLayoutParams(contentLayoutParams);
                player.setScaleType(ScalableTextureView.ScaleType.FIT);
                player.updateTextureViewSize();
            }
        }
    }

    /**
     * Fits the video into the parent while keeping its aspect ratio.
     */
    public void resize() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->resize()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->resize()V");
        resizeImpl();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->resize()V");
    }

    protected void onMeasureImpl(int widthMeasureSpec, int heightMeasureSpec) {
        // Inline, the view derives a 16:9 size from the width spec. In fullscreen this block is
        // skipped, and super.onMeasure uses the parent's specs as they are.
        if (!fullscreen) {
            int width, height;
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int modeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int modeHeight = MeasureSpec.getSize(heightMeasureSpec);
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            // Width: an EXACTLY spec wins, AT_MOST takes the smaller of the limit and the current
            // measured width, and UNSPECIFIED keeps the current measured width.
            if (mode == MeasureSpec.EXACTLY) {
                width = modeWidth;
            } else if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(modeWidth, measuredWidth);
            } else {
                width = measuredWidth;
            }
            float videoRatio = 0.5625f; // (9f / 16f)
            int preferHeight = (int) (videoRatio * width);
            // If the available height cannot fit 16:9 at full width, the width shrinks to keep the
            // ratio. For example, width 1080 wants height 607; with only 400 available, width
            // becomes 1.78 * 400 = 711 and height 400. An unspecified height sets no limit.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && modeHeight < preferHeight) {
                width = (int) ((1f / videoRatio) * modeHeight);
                height = modeHeight;
            } else {
                height = preferHeight;
            }
            // Layout params are rewritten only when either dimension moves by 2 px or more. A 1 px
            // rounding difference leaves them unchanged and does not trigger another layout.
            if (Math.abs(height - measuredHeight) >= 2 || Math.abs(width - measuredWidth) >= 2) {
                getLayoutParams().width = width;
                getLayoutParams().height = height;
            }
            setMeasuredSize(width, height);
        }

        // Setup waits for the first measure after setVast and runs once per presenter; clearImpl
        // setting the presenter to null makes it run again.
        if (presenter == null && vast != null) {
            setupVast(vast);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // When disabled, the children are still measured, but the view reports 0x0 and takes
            // no space.
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMeasure(II)V");
        onMeasureImpl(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMeasure(II)V");
    }

    public void onMediaPlayerCreatedImpl(VastMediaPlayer mediaPlayer) {
        // Gives the presenter the player's new media player. One created before setupVast has
        // built the presenter is not forwarded.
        if (presenter != null) {
            presenter.setMediaPlayer(mediaPlayer);
        }
    }

    @Override
    public void onMediaPlayerCreated(@NonNull VastMediaPlayer mediaPlayer) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMediaPlayerCreated(Lcom/belbelix/sdk/vast/widget/q;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMediaPlayerCreated(Lcom/belbelix/sdk/vast/widget/q;)V");
        onMediaPlayerCreatedImpl(mediaPlayer);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onMediaPlayerCreated(Lcom/belbelix/sdk/vast/widget/q;)V");
    }

    // Internal methods

    @VisibleForTesting
    void setMeasuredSizeImpl(int width, int height) {
        setMeasuredDimension(width, height);
    }

    void resumeIfPausedImpl() {
        // First, if the start sequence has not run (completed false) and the player is playing,
        // onVideoStarted runs. Second, a video is restarted only if this view paused it while it
        // was playing. On success pausedByUser is cleared, then resumed and skipped tracking
        // follow.
        if (!completed) {
            if (player.isPlaying()) {
                onVideoStarted();
            }
        }
        if (pausedByUser && wasPlaying) {
            if (player.resume()) {
                pausedByUser = false;
                onPlaybackResumed();
                onSkipped();
            }
        }
    }

    void pauseIfPlayingImpl() {
        // Skipped while already paused by this view, so repeated hide or pause events keep the
        // first wasPlaying. Example: playing and hidden gives wasPlaying and pausedByUser both
        // true; a second pause does nothing; a resume restarts playback and clears pausedByUser.
        // Pausing also sends paused and third-quartile tracking.
        if (!pausedByUser) {
            wasPlaying = player.isPlaying();
            if (wasPlaying) {
                pausedByUser = true;
                player.pause();
                onPlaybackPaused();
                onThirdQuartile();
            }
        }
    }

    @VisibleForTesting
    void setVideoUriImpl(Uri uri) {
        // The URI is stored before the player call so the surface callbacks can set it again. Each
        // new source is muted whatever the muted field holds, and is paused at once while the view
        // is not visible. An IOException clears the URI, so no surface callback sets it again, and
        // reports through onError.
        try {
            videoUri = uri;
            player.setVideoUri(uri);
            player.mute();
            if (!visible) {
                pauseIfPlaying();
            }
        } catch (IOException e) {
            videoUri = null;
            onError();
        }
    }

    @VisibleForTesting
    void setVideoUri(@NonNull Uri uri) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVideoUri(Landroid/net/Uri;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVideoUri(Landroid/net/Uri;)V");
        setVideoUriImpl(uri);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->setVideoUri(Landroid/net/Uri;)V");
    }

    /**
     * The created, started, save-state and stopped callbacks take no action.
     */
    public void onActivityCreatedImpl(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
        onActivityCreatedImpl(activity, bundle);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
    }

    public void onActivityStartedImpl(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStarted(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStarted(Landroid/app/Activity;)V");
        onActivityStartedImpl(activity);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStarted(Landroid/app/Activity;)V");
    }

    public void onActivitySaveInstanceStateImpl(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
        onActivitySaveInstanceStateImpl(activity, bundle);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
    }

    public void onActivityStoppedImpl(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStopped(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStopped(Landroid/app/Activity;)V");
        onActivityStoppedImpl(activity);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityStopped(Landroid/app/Activity;)V");
    }

    public void onActivityDestroyedImpl(Activity activity) {
        // The application sends callbacks for every activity, so the destroyed, resumed and paused
        // handlers first compare the activity with this view's context. This ends the registration
        // made in the constructor.
        if (getContext().equals(activity)) {
            Activity activityContext = (Activity) getContext();
            activityContext.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityDestroyed(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityDestroyed(Landroid/app/Activity;)V");
        onActivityDestroyedImpl(activity);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityDestroyed(Landroid/app/Activity;)V");
    }

    public void onActivityResumedImpl(Activity activity) {
        // On resume only the tracker listener is set again. Playback is left to the next
        // visibility report or to an explicit onResume call.
        if (getContext().equals(activity) && visibilityTracker != null) {
            visibilityTracker.setListener(this);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityResumed(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityResumed(Landroid/app/Activity;)V");
        onActivityResumedImpl(activity);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityResumed(Landroid/app/Activity;)V");
    }

    public void onActivityPausedImpl(Activity activity) {
        // Pausing goes through the public onPause wrapper, which removes the tracker listener and
        // pauses a playing video.
        if (getContext().equals(activity)) {
            onPause();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityPaused(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityPaused(Landroid/app/Activity;)V");
        onActivityPausedImpl(activity);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/NativeVastView;->onActivityPaused(Landroid/app/Activity;)V");
    }
}
