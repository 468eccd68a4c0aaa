/*
 * Plays a VAST video ad on a SurfaceView, with a click overlay, playback controls, a loading view,
 * an end card and a companion view stacked above it. Once the video completes, or at once when the
 * model has only a companion, it shows the end card and the companion instead. setVast binds the
 * model and registers for surface callbacks. surfaceCreated then builds a VastMediaPlayer and a
 * VisibilityTracker, and the player's prepared, completion and error callbacks drive the UI from
 * there. The paused, prepared, playbackPosition and wasPlaying fields carry playback state across
 * taps, visibility changes and surface re-creation, and each action is reported to a VastPresenter
 * and, for clicks, close, completion and error, to the host Listener. Most methods are pairs: a
 * wrapper that returns early when DexBridge reports the SDK disabled, and otherwise times its
 * Internal counterpart with StartTimeStats.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belbelix.sdk.vast.R;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.util.VASTLog;
import com.belbelix.sdk.vast.widget.tracking.VisibilityTracker;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.BelbelixCameraBridge;
import com.safedk.android.utils.Logger;

/**
 * Works as SurfaceHolder.Callback, so a player is built only once a drawing surface exists. It
 * also takes close, info and play/pause taps from ControlsView.ControlsListener, and size,
 * prepare, completion, info, buffering and error events from VastMediaPlayer.MediaPlayerListener.
 */
public class VastView extends RelativeLayout implements SurfaceHolder.Callback, ControlsView.ControlsListener,
        VastMediaPlayer.MediaPlayerListener {


    /**
     * Host callbacks. Every call is guarded by a null check on the listener field, so having no
     * listener set just drops the events.
     */
    public interface Listener {

        /**
         * Fired from onPlaybackCompletedInternal after the end card and companion are shown, but
         * not once an error has set shuttingDown.
         */
        void onCompleted();

        /**
         * Fired from onErrorInternal after closeClicked has already run, so the host gets onClosed
         * first and then onError.
         */
        void onError();

        /**
         * Fired by the close button, by a companion click whose URL opened, and during error
         * handling through closeClicked.
         */
        void onClosed();

        /**
         * Fired by end card, companion and info clicks before the URL is tried, so it arrives
         * whether or not an app opens the URL.
         */
        void onClick();
    }


    /**
     * Starts at MATCH_PARENT. calculateAspectRatio replaces its layout params with a centered,
     * aspect-fit size once the video is prepared, and it is set GONE on completion or for
     * companion-only ads.
     */
    @NonNull
    private SurfaceView surfaceView;
    /**
     * Transparent full-size layer above the surface. Its tap handler is only attached in
     * setVastInternal, so taps do nothing before a model is set.
     */
    @NonNull
    private RelativeLayout clickOverlay;
    /**
     * Bottom-aligned bar. It reports taps back to this view, which switches its play/pause button
     * and auto-hide timer.
     */
    @NonNull
    private ControlsView controlsView;
    /**
     * An EndCardView used as the loading indicator. It is shown once prepare has been called and
     * is hidden when the video is prepared, on completion, or straight away for companion-only
     * ads.
     */
    @NonNull
    private EndCardView loadingView;
    /**
     * Receives each new player through setMediaPlayer so it can drive progress updates. Those
     * updates are started and stopped alongside playback throughout this class.
     */
    @NonNull
    private EndCardView2 endCard;
    /**
     * Kept hidden until playback completes or the model turns out to be companion-only.
     */
    @NonNull
    private CompanionView companionView;

    /**
     * Null until setVast. While it, or its mediaModel, is null, surfaceCreatedInternal builds no
     * player.
     */
    @Nullable
    private VastModel vastModel;
    // true if video has finished preparing, to ensure user does not call play/pause before video is ready
    private boolean prepared = false;
    // users desired state
    private boolean paused;
    // store media position between resume / pause
    private int playbackPosition = 0;

    /**
     * Set by onVideoSizeChanged and read by onVideoPreparedInternal. If the video is prepared
     * before any size event, both are still 0 and the aspect-ratio step is skipped.
     */
    private int videoWidth, videoHeight;
    /**
     * Host callback target. It may stay null, and every use checks it.
     */
    @Nullable
    private Listener listener;
    /**
     * Set to true only in onErrorInternal. Once set, closing, destroying, completion and companion
     * clicks skip their close, skip, exit and complete tracking calls.
     */
    private boolean shuttingDown;
    /**
     * Snapshot of isPlaying taken just before savePlaybackStateInternal pauses.
     * resumeAfterPrepareInternal reads it to decide whether to restart playback.
     */
    private boolean wasPlaying;

    /**
     * Created anew on each setVastInternal call. It receives every tracking call, and each notify
     * method skips the call while it is null.
     */
    @Nullable
    private VastPresenter vastPresenter;
    /**
     * Rebuilt in surfaceCreatedInternal and set to null by cleanUpMediaPlayerInternal. After that,
     * playback taps only log, and errors and completion events are ignored.
     */
    @Nullable
    private VastMediaPlayer mediaPlayer;
    /**
     * Only set when the model has video. calculateAspectRatioInternal uses it to fix the buffer
     * size to the computed surface size.
     */
    @Nullable
    private SurfaceHolder surfaceHolder;
    /**
     * One tracker per surface: surfaceCreatedInternal destroys the previous one before building a
     * new one. onPause detaches its listener and onResume reattaches it.
     */
    @Nullable
    private VisibilityTracker visibilityTracker;

    /**
     * Couples on-screen visibility to playback, so the video pauses when the view is hidden and
     * may restart when it is shown again.
     */
    @NonNull
    private VisibilityTracker.TrackerListener visibilityListener = new VisibilityTracker.TrackerListener() {
        @Override
        public void onVisibilityChanged(@NonNull final View view, final boolean visible) {
            // Becoming visible resumes only if the video was playing when it was hidden, and it
            // restarts progress tracking either way. Becoming hidden records wasPlaying and
            // pauses.
            if (visible) {
                resumeAfterPrepare();
            } else {
                savePlaybackState();
            }
        }
    };

    /**
     * Builds the child views in a fixed stacking order. It does not load any media; that waits for
     * setVast and a created surface.
     */
    public VastView(@NonNull final Context context) {
        super(context);
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;-><init>(Landroid/content/Context;)V");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;-><init>(Landroid/content/Context;)V");
        // When this check fails, the measure is stopped and the constructor returns before any
        // child view is added or any field is assigned.
        if (!DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/widget/VastView;-><init>(Landroid/content/Context;)V")) {
            startTimeStats.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;-><init>(Landroid/content/Context;)V");
            return;
        }

        setPadding(0, 0, 0, 0);
        // The black background shows around the surface once calculateAspectRatio shrinks it and
        // centers it on screen.
        setBackgroundColor(Color.BLACK);

        // Create the surfaceView
        surfaceView = new SurfaceView(context);
        surfaceView.setId(R.id.avo_vast_surface);
        LayoutParams params = new LayoutParamsBuilder()
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        // Children are drawn in the order they are added, so the surface sits at the bottom and
        // each later view (overlay, controls, loading view, end card, companion) draws above it.
        addView(surfaceView, params);

        // Create the click overlay (shows the controls when the video is clicked)
        clickOverlay = new RelativeLayout(context);
        clickOverlay.setBackgroundColor(Color.TRANSPARENT);
        params = new LayoutParamsBuilder()
                .height(ViewGroup.LayoutParams.MATCH_PARENT)
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .build();
        // Added after the surface so it receives taps on the video area. The controls, end card
        // and companion are added later, sit above it and take their own taps first.
        addView(clickOverlay, params);

        controlsView = new ControlsView(context);
        controlsView.setListener(this);
        params = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.MATCH_PARENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(ALIGN_PARENT_BOTTOM)
                .build();
        addView(controlsView, params);

        // Create the loading view, shown while the video prepares
        loadingView = new EndCardView(context);
        params = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(CENTER_IN_PARENT)
                .build();
        // Centered over the video while it prepares.
        addView(loadingView, params);

        // Create the endCard
        endCard = new EndCardView2(context);
        params = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                .rule(ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                .build();
        // Pinned to the top-right corner.
        addView(endCard, params);

        // Create the companion view
        companionView = new CompanionView(context);
        params = new LayoutParamsBuilder()
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .rule(CENTER_IN_PARENT, RelativeLayout.TRUE)
                .build();
        // Centered and added last, so it draws above every other child when shown on completion.
        addView(companionView, params);
        startTimeStats.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Public entry point for binding an ad. It must come before surface callbacks can build a
     * player, because the callback is registered inside setVastInternal.
     */
    public void setVast(@NonNull final VastModel vastModel) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
        setVastInternal(vastModel);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->setVast(Lcom/belbelix/sdk/vast/domain/VastModel;)V");
    }

    /**
     * Stores the model, wires the overlay, end card and companion handlers, and creates the
     * presenter. It then takes one of two paths: show the companion at once, or register for the
     * surface so playback can begin.
     */
    public void setVastInternal(@NonNull final VastModel vastModel) {
        this.vastModel = vastModel;

        // A tap shows the controls. While playing, they auto-hide again; while paused, they stay
        // up. If the player exists but is neither playing nor paused, or there is no player yet,
        // the tap does nothing.
        clickOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        controlsView.show();
                        controlsView.startAutoHide();
                    } else if (paused) {
                        controlsView.show();
                    }
                }
            }
        });

        // The info URL is only set when the model has a media model. Companion-only models leave
        // it unset.
        if (vastModel.mediaModel != null) {
            controlsView.setInfoUrl(vastModel.mediaModel.videoClickThroughUrl);
        }

        endCard.bind(vastModel, new EndCardView2.EndCardListener() {
            @Override
            public void onReplayClicked(@NonNull final EndCardView2 endCardView) {
                // A replay tap only records trackReplay through the presenter; this handler does
                // not seek or start the player.
                startPresenter();
            }

            @Override
            public void onEndCardClicked(@NonNull final String urlStr) {
                // Pauses first so the saved playbackPosition matches the frame at the time of the
                // click. This position is what lets resumeVideo pass its position check if the URL
                // cannot be opened.
                pauseVideo();
                controlsView.cancelAutoHide();
                endCard.stopProgressUpdates();

                // Records the end card click (trackEndCardClick) and then stops progress tracking,
                // before the host hears onClick.
                notifyPresenterFullscreen();
                notifyPresenterPaused();

                if (listener != null) {
                    listener.onClick();
                }

                // If an app handles the URL, the video stays paused with its timers stopped.
                // Otherwise playback and all three timers resume, but only when resumeVideo
                // actually restarts the player.
                if (processClickThrough(urlStr)) {
                    // we are done

                } else {
                    if (resumeVideo()) {
                        controlsView.startAutoHide();
                        endCard.startProgressUpdates();
                        notifyPresenterResumed();
                    }
                }
            }
        });

        companionView.bind(vastModel, new CompanionView.CompanionListener() {
            @Override
            public void onCompanionClicked(@NonNull final String urlStr) {
                // Records the companion click (trackCompanionClick) before anything else, even
                // when no app can open the URL.
                notifyPresenterTimeout();

                if (listener != null) {
                    listener.onClick();
                }
                // An opened companion URL ends the ad: it records close and exit unless an error
                // has already occurred, tells the host onClosed, releases the player and stops all
                // timers. An unresolvable URL leaves the view unchanged.
                if (processClickThrough(urlStr)) {
                    if (!shuttingDown) {
                        notifyPresenterClosed();
                        notifyPresenterStarted();
                    }
                    if (listener != null) {
                        listener.onClosed();
                    }
                    cleanUpMediaPlayer();
                    notifyPresenterPaused();
                    controlsView.cancelAutoHide();
                    endCard.stopProgressUpdates();
                }
            }
        });

        // A fresh presenter is built for each model. The player is attached to it later, in
        // surfaceCreatedInternal.
        vastPresenter = new VastPresenter(vastModel);

        // Companion-only path. No surface callback is registered, so no player is ever built. The
        // view goes straight to its completed state, with the close button enabled and the
        // companion-shown event recorded.
        if (!vastModel.hasVideo() && vastModel.hasCompanionAd()) {
            surfaceView.setVisibility(View.GONE);
            loadingView.hide();
            controlsView.hidePlaybackButton();
            controlsView.setCloseEnabled(true);
            endCard.showCompleted();
            companionView.show();
            vastPresenter.trackCompanionShown();
        } else {
            // Video path. Registering this view as the holder callback is what later triggers
            // surfaceCreated and, through it, player creation.
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Handler for the end card's replay tap. Like the other wrappers, it does nothing when the SDK
     * is disabled.
     */
    private void startPresenter() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->a()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->a()V");
        startPresenterInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->a()V");
    }

    private void startPresenterInternal() {
        // Only records the replay (trackReplay). It does nothing when no model has been set.
        if (vastPresenter != null) {
            vastPresenter.trackReplay();
        }
    }

    /**
     * Stores the host listener; null is allowed by the Internal setter.
     */
    public void setListener(@NonNull final Listener listener) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->setListener(Lcom/belbelix/sdk/vast/widget/VastView$Listener;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->setListener(Lcom/belbelix/sdk/vast/widget/VastView$Listener;)V");
        setListenerInternal(listener);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->setListener(Lcom/belbelix/sdk/vast/widget/VastView$Listener;)V");
    }

    public void setListenerInternal(final Listener listener) {
        this.listener = listener;
    }

    /**
     * Player callback. It only stores the size; the layout is adjusted later, in
     * onVideoPreparedInternal.
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onVideoSizeChanged(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onVideoSizeChanged(II)V");
        onVideoSizeChangedInternal(width, height);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onVideoSizeChanged(II)V");
    }

    public void onVideoSizeChangedInternal(final int width, final int height) {
        VASTLog.d("VastView", "entered onVideoSizeChanged -- (MediaPlayer callback)");
        // Both values are kept until the next size event, so a rebuilt player reuses the last
        // known size if it gets prepared before reporting its own size.
        videoWidth = width;
        videoHeight = height;
        VASTLog.d("VastView", "video size: " + videoWidth + "x" + videoHeight);
    }

    /**
     * Called from onVideoPreparedInternal with the stored size.
     */
    private void calculateAspectRatio(final int videoWidth, final int videoHeight) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->a(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->a(II)V");
        calculateAspectRatioInternal(videoWidth, videoHeight);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->a(II)V");
    }

    private void calculateAspectRatioInternal(final int videoWidth, final int videoHeight) {
        // Fits the video to the whole display, not to this view's measured size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        VASTLog.d("VastView", "entered calculateAspectRatio");
        // A zero dimension would give an infinite ratio, so the step is skipped and the surface
        // keeps its current layout params.
        if (videoWidth == 0 || videoHeight == 0) {
            VASTLog.w("VastView", "videoWidth or videoHeight is 0, skipping calculateAspectRatio");
            return;
        }
        VASTLog.d("VastView", "calculating aspect ratio");

        int surfaceWidth;
        int surfaceHeight;

        // Multiplying by 1.0 forces floating-point division. With plain int division, 1080 / 1280
        // would give 0.
        double widthRatio = 1.0 * screenWidth / videoWidth;
        double heightRatio = 1.0 * screenHeight / videoHeight;

        // use aspect ratio to maximize size of video on screen
        double scale = Math.min(widthRatio, heightRatio);
        // The int cast truncates toward zero, so 720 * 0.84375 = 607.5 gives 607 px.
        surfaceWidth = (int) (videoWidth * scale);
        surfaceHeight = (int) (scale * videoHeight);

        // New params replace the MATCH_PARENT ones set in the constructor, and CENTER_IN_PARENT
        // keeps the fitted surface centered.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceWidth, surfaceHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        surfaceView.setLayoutParams(params);
        // The holder is null for companion-only models. Otherwise the buffer size is pinned to the
        // computed surface size.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);
        }

        VASTLog.d("VastView", " screen size: " + screenWidth + "x" + screenHeight);
        VASTLog.d("VastView", " video size:  " + videoWidth + "x" + videoHeight);
        VASTLog.d("VastView", " widthRatio:   " + widthRatio);
        VASTLog.d("VastView", " heightRatio:   " + heightRatio);
        VASTLog.d("VastView", "surface size: " + surfaceWidth + "x" + surfaceHeight);
    }

    /**
     * using implicit intent, tell the os to open the url
     *
     * @return true if there is an app to open the uri
     */
    private boolean processClickThrough(@NonNull final String urlStr) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->a(Ljava/lang/String;)Z");
        // A disabled SDK reports the URL as not opened, so every caller falls back to its
        // resume-playback path.
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->a(Ljava/lang/String;)Z");
        boolean opened = processClickThroughInternal(urlStr);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->a(Ljava/lang/String;)Z");
        return opened;
    }

    private boolean processClickThroughInternal(final String urlStr) {
        VASTLog.d("VastView", "entered processClickThroughEvent:");
        VASTLog.d("VastView", "clickThrough url: " + urlStr);

        // An implicit VIEW intent lets any installed app that handles the URI's scheme open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        // NEW_TASK lets the activity start from a Context that is not an Activity.
        addFlagsSafely(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first means the method returns false, rather than trying to start an activity,
        // when no app can handle the URI. Callers rely on that false to resume playback.
        if (getContext().getPackageManager().resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER) != null) {
            startActivitySafely(getContext(), intent);
            return true;
        } else {
            VASTLog.e("VastView", "Clickthrough error occurred, uri unresolvable");
            return false;
        }
    }

    // Reports the click and starts the activity through the SafeDK bridge
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored and nothing is started.
        if (intent == null) {
            return;
        }
        // The intent goes to BrandSafetyUtils.detectAdClick before it is started through
        // BelbelixCameraBridge.
        BrandSafetyUtils.detectAdClick(intent);
        BelbelixCameraBridge.activityStartActivity(context, intent);
    }

    // Adds the flags, or returns an empty Intent when there is none
    public static Intent addFlagsSafely(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        // In this file it is always called with a freshly built intent, so the null branch is not
        // reached from here.
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    /**
     * Holder callback. It is only registered on the video path of setVastInternal.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
        surfaceCreatedInternal(surfaceHolder);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->surfaceCreated(Landroid/view/SurfaceHolder;)V");
    }

    /**
     * Builds a fresh player and visibility tracker each time the surface is created, releasing
     * those built for an earlier surface. Without a model or media model it returns early,
     * mediaPlayer stays null, and play clicks are then only logged.
     */
    public void surfaceCreatedInternal(final SurfaceHolder surfaceHolder) {

        VASTLog.d("VastView", "surfaceCreated -- (SurfaceHolder callback)");
        // A missing model or media model leaves mediaPlayer null, and it also skips the
        // paused-resume block at the end, because the method returns first.
        if (vastModel == null || vastModel.mediaModel == null) {
            return;
        }

        try {
            // Releasing the previous player first keeps a single live player bound to the current
            // surface.
            cleanUpMediaPlayer();
            if (visibilityTracker != null) {
                visibilityTracker.destroy();
            }
            mediaPlayer = new VastMediaPlayer();
            mediaPlayer.setListener(this);
            mediaPlayer.setDisplay(surfaceHolder);
            // The end card and the presenter get the same player instance, so progress updates and
            // tracking read the same playback.
            endCard.setMediaPlayer(mediaPlayer);
            if (vastPresenter != null) {
                vastPresenter.setMediaPlayer(mediaPlayer);
            }
            // Cleared so that play/pause taps cannot start the new player until
            // onVideoPreparedInternal sets it again.
            prepared = false;

            visibilityTracker = new VisibilityTracker(this);
            visibilityTracker.setListener(visibilityListener);

            VASTLog.d("VastView", "URL for media file:" + vastModel.mediaModel.mediaUrl);
            // playbackPosition is not reset here, so after a surface is re-created,
            // onVideoPreparedInternal seeks the new player back to the saved position.
            mediaPlayer.setDataSource(getContext(), Uri.parse(vastModel.mediaModel.mediaUrl));
            mediaPlayer.prepare();
            loadingView.show();
        } catch (Exception e) {
            // Any failure, including an unparsable or unreachable media URL, takes the player's
            // error path, so the presenter and the listener hear of it.
            VASTLog.e("VastView", e.getMessage(), e);
            // onError only acts while mediaPlayer is non-null. If a failure occurs before the new
            // player is assigned, the cleanup has already set mediaPlayer to null and the error is
            // ignored.
            onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }

        // A paused state, for example from savePlaybackState, triggers an immediate resume
        // attempt. resumeVideo clears paused even when it returns false, so
        // onVideoPreparedInternal will then start playback on its own.
        if (paused) {
            if (resumeVideo()) {
                controlsView.startAutoHide();
                endCard.startProgressUpdates();
                vastPresenter.startProgressTracking();
            }
        }
    }

    /**
     * Holder callback that only logs. The player is not released here; that happens on the next
     * surfaceCreated, on close or error, or in destroy.
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
        surfaceDestroyedInternal(surfaceHolder);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->surfaceDestroyed(Landroid/view/SurfaceHolder;)V");
    }

    public void surfaceDestroyedInternal(final SurfaceHolder surfaceHolder) {
        VASTLog.d("VastView", "entered surfaceDestroyed -- (SurfaceHolder callback)");
    }

    /**
     * Holder callback that only logs. Layout changes are handled in calculateAspectRatio, not
     * here.
     */
    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
        surfaceChangedInternal(surfaceHolder, format, width, height);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->surfaceChanged(Landroid/view/SurfaceHolder;III)V");
    }

    public void surfaceChangedInternal(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
        VASTLog.d("VastView", "entered surfaceChanged -- (SurfaceHolder callback)");
    }

    /**
     * Used to save media position and state, save presenter state
     */
    private void savePlaybackState() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->b()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->b()V");
        savePlaybackStateInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->b()V");
    }

    /**
     * wasPlaying is read before pausing, because isPlaying is false once pauseVideo has run. With
     * no player, wasPlaying keeps its previous value.
     */
    private void savePlaybackStateInternal() {
        if (mediaPlayer != null) {
            wasPlaying = mediaPlayer.isPlaying();
            pauseVideo();
        }
        // Progress tracking stops even when there is no player.
        notifyPresenterPaused();
    }

    /**
     * Used to restart playback after pause, and update presenter state
     */
    private void resumeAfterPrepare() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->c()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->c()V");
        resumeAfterPrepareInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->c()V");
    }

    private void resumeAfterPrepareInternal() {
        // Playback restarts only if it was running when last saved. wasPlaying is not cleared
        // here, so a later visible event or onResume tries again.
        if (wasPlaying) {
            resumeVideo();
        }
        // Progress tracking restarts even when the video stays paused or resumeVideo fails.
        notifyPresenterResumed();
    }

    /**
     * Pauses playback and stores the current position.
     */
    private void pauseVideo() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->d()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->d()V");
        pauseVideoInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->d()V");
    }

    private void pauseVideoInternal() {
        // paused records the user's desired state and is set even when nothing is playing. The
        // next tap therefore takes the resume branch of playbackClickedInternal, and
        // onVideoPreparedInternal holds the video paused.
        paused = true;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The position is saved only when the player was actually playing. Otherwise the older
            // playbackPosition is kept.
            mediaPlayer.pause();
            playbackPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * @return true if the video actually resumed.
     */
    private boolean resumeVideo() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->e()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->e()Z");
        boolean resumed = resumeVideoInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->e()Z");
        return resumed;
    }

    private boolean resumeVideoInternal() {

        // paused is cleared before the checks, so a failed resume still lets
        // onVideoPreparedInternal start the video later.
        paused = false;
        if (mediaPlayer != null) {
            // Resumes only if not at the end and if the saved position is at least 99% of the
            // current one. For example, saved 10000 with current 10000 passes (10000 >= 9900),
            // saved 0 with current 5000 fails, and current equal to duration (finished) fails.
            if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()
                    && playbackPosition >= 0.99 * mediaPlayer.getCurrentPosition()) {
                mediaPlayer.start();
                return true;
            }
        }
        return false;
    }

    private void cleanUpMediaPlayer() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->f()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->f()V");
        cleanUpMediaPlayerInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->f()V");
    }

    private void cleanUpMediaPlayerInternal() {
        VASTLog.d("VastView", "entered cleanUpMediaPlayer ");
        if (mediaPlayer != null) {
            // Playback is stopped before reset and release, and the field is then set to null.
            // Later taps and callbacks see no player and return early.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void notifyPresenterResumed() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->g()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->g()V");
        notifyPresenterResumedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->g()V");
    }

    /**
     * Maps to startProgressTracking on the presenter, and is skipped while there is no presenter.
     */
    private void notifyPresenterResumedInternal() {
        if (vastPresenter != null) {
            vastPresenter.startProgressTracking();
        }
    }

    private void notifyPresenterPaused() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->h()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->h()V");
        notifyPresenterPausedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->h()V");
    }

    /**
     * Maps to stopProgressTracking. Every pause, close and click path calls it.
     */
    private void notifyPresenterPausedInternal() {
        if (vastPresenter != null) {
            vastPresenter.stopProgressTracking();
        }
    }

    private void notifyPresenterStarted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->i()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->i()V");
        notifyPresenterStartedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->i()V");
    }

    /**
     * Records trackExit. It is called after the close event when a companion click opens its URL.
     */
    private void notifyPresenterStartedInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackExit();
        }
    }

    private void notifyPresenterClosed() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->j()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->j()V");
        notifyPresenterClosedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->j()V");
    }

    /**
     * Records trackClose, from closeClickedInternal and from companion clicks, unless shuttingDown
     * is set.
     */
    private void notifyPresenterClosedInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackClose();
        }
    }

    private void notifyPresenterSkipped() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->k()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->k()V");
        notifyPresenterSkippedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->k()V");
    }

    /**
     * Records trackPause. It is called only when a tap pauses a playing video.
     */
    private void notifyPresenterSkippedInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackPause();
        }
    }

    private void notifyPresenterMuted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->l()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->l()V");
        notifyPresenterMutedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->l()V");
    }

    /**
     * Records trackResume after a tap on a paused video, whether or not playback actually
     * restarted.
     */
    private void notifyPresenterMutedInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackResume();
        }
    }

    private void notifyPresenterFinished() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->m()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->m()V");
        notifyPresenterFinishedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->m()V");
    }

    /**
     * Records trackSkip. closeClickedInternal calls it before the close event.
     */
    private void notifyPresenterFinishedInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackSkip();
        }
    }

    private void notifyPresenterReplay() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->n()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->n()V");
        notifyPresenterReplayInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->n()V");
    }

    /**
     * Records trackComplete when playback finishes without a prior error.
     */
    private void notifyPresenterReplayInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackComplete();
        }
    }

    private void notifyPresenterVisible() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->o()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->o()V");
        notifyPresenterVisibleInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->o()V");
    }

    /**
     * Records trackError. It is called only from onErrorInternal, after shuttingDown is set.
     */
    private void notifyPresenterVisibleInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackError();
        }
    }

    private void notifyPresenterCompanion() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->p()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->p()V");
        notifyPresenterCompanionInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->p()V");
    }

    /**
     * Records trackPrepared each time a player finishes preparing, so a rebuilt surface records it
     * again.
     */
    private void notifyPresenterCompanionInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackPrepared();
        }
    }

    private void notifyPresenterPlay() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->q()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->q()V");
        notifyPresenterPlayInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->q()V");
    }

    /**
     * Records trackInfoClick from the info button handler.
     */
    private void notifyPresenterPlayInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackInfoClick();
        }
    }

    private void notifyPresenterFullscreen() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->r()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->r()V");
        notifyPresenterFullscreenInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->r()V");
    }

    /**
     * Records trackEndCardClick from the end card click handler.
     */
    private void notifyPresenterFullscreenInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackEndCardClick();
        }
    }

    private void notifyPresenterInfo() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->s()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->s()V");
        notifyPresenterInfoInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->s()V");
    }

    /**
     * Records trackCompanionShown when playback completes. The companion-only path calls the
     * presenter directly instead.
     */
    private void notifyPresenterInfoInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackCompanionShown();
        }
    }

    private void notifyPresenterTimeout() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->t()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->t()V");
        notifyPresenterTimeoutInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->t()V");
    }

    /**
     * Records trackCompanionClick at the start of the companion click handler.
     */
    private void notifyPresenterTimeoutInternal() {
        if (vastPresenter != null) {
            vastPresenter.trackCompanionClick();
        }
    }

    /**
     * Host teardown. It reports the session end (unless an error already did) and frees the player
     * and tracker.
     */
    public void destroy() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->destroy()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->destroy()V");
        destroyInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->destroy()V");
    }

    /**
     * Unless an error has occurred, reports destroy, skip, close and exit, in that order. The
     * player is released and the visibility tracker destroyed either way.
     */
    public void destroyInternal() {
        if (!shuttingDown) {
            if (vastPresenter != null) {
                vastPresenter.trackDestroy();
                vastPresenter.trackSkip();
                vastPresenter.trackClose();
                vastPresenter.trackExit();
            }
        }
        cleanUpMediaPlayer();
        if (visibilityTracker != null) {
            visibilityTracker.destroy();
        }
    }

    /**
     * Player callback that starts or holds the video once it is ready.
     */
    @Override
    public void onVideoPrepared() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onVideoPrepared()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onVideoPrepared()V");
        onVideoPreparedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onVideoPrepared()V");
    }

    public void onVideoPreparedInternal() {
        VASTLog.d("VastView", "entered onPrepared called --(MediaPlayer callback) ....about to play");
        // Returns early if the player has already been released, so a late callback cannot touch a
        // released player.
        if (mediaPlayer == null) {
            return;
        }

        // From here on, a play tap with paused false may start the video directly.
        prepared = true;

        // Records trackPrepared before the layout changes.
        notifyPresenterCompanion();
        calculateAspectRatio(videoWidth, videoHeight);
        loadingView.hide();
        VASTLog.d("VastView", "current location in video:" + playbackPosition);

        // A positive saved position comes from an earlier pause, so the rebuilt player continues
        // from that point instead of from the start.
        if (playbackPosition > 0) {
            VASTLog.d("VastView", "seeking to location:" + playbackPosition);
            mediaPlayer.seekTo(playbackPosition);
        }

        // If the user paused, the new player is kept paused. Otherwise the video starts
        // immediately, along with auto-hide, end card updates and progress tracking.
        if (paused) {
            if (mediaPlayer.isPlaying()) {
                VASTLog.d("VastView", "pausing video");
                mediaPlayer.pause();
            }
        } else {
            mediaPlayer.start();
            controlsView.startAutoHide();
            endCard.startProgressUpdates();
            notifyPresenterResumed();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With the SDK disabled, the view measures as 0x0 and takes no space in its parent.
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Close button handler. onErrorInternal also calls it.
     */
    @Override
    public void closeClicked() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->closeClicked()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->closeClicked()V");
        closeClickedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->closeClicked()V");
    }

    public void closeClickedInternal() {
        VASTLog.d("VastView", "Entered closeClicked()");
        // Skip and close are recorded only for a user close. During error handling, shuttingDown
        // suppresses both.
        if (!shuttingDown) {
            notifyPresenterFinished();
            notifyPresenterClosed();
        }
        // Release comes before the tracking stop and the listener call, so the host's onClosed
        // sees no live player.
        cleanUpMediaPlayer();
        notifyPresenterPaused();
        controlsView.cancelAutoHide();
        endCard.stopProgressUpdates();
        if (listener != null) {
            listener.onClosed();
        }
    }

    /**
     * Info button handler, given the media model's click-through URL.
     */
    @Override
    public void infoClicked(@NonNull final String urlStr) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->infoClicked(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/VastView;->infoClicked(Ljava/lang/String;)V");
        infoClickedInternal(urlStr);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->infoClicked(Ljava/lang/String;)V");
    }

    public void infoClickedInternal(final String urlStr) {
        // Playback stops and every timer is halted before the click is reported, so nothing
        // advances while the URL is handed to another app.
        pauseVideo();
        controlsView.cancelAutoHide();
        endCard.stopProgressUpdates();
        notifyPresenterPaused();
        // The play/pause button is hidden while the click is handled. It is shown again only if
        // playback resumes after a failed open.
        controlsView.hidePlaybackButton();
        notifyPresenterPlay();

        if (listener != null) {
            listener.onClick();
        }

        // An opened URL leaves the video paused. Otherwise the controls return and playback
        // restarts only if resumeVideo passes its position check.
        if (processClickThrough(urlStr)) {
            // we are done

        } else {
            controlsView.show();
            if (resumeVideo()) {
                controlsView.showPauseButton();
                controlsView.startAutoHide();
                endCard.startProgressUpdates();
                notifyPresenterResumed();
            }
        }
    }

    public void setCloseButtonEnabled(final boolean enabled) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->setCloseButtonEnabled(Z)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->setCloseButtonEnabled(Z)V");
        setCloseButtonEnabledInternal(enabled);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->setCloseButtonEnabled(Z)V");
    }

    /**
     * Forwards to the controls. The companion-only path also enables close on its own.
     */
    public void setCloseButtonEnabledInternal(final boolean enabled) {
        controlsView.setCloseEnabled(enabled);
    }

    /**
     * Play/pause button handler.
     */
    @Override
    public void playbackClicked() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->playbackClicked()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->playbackClicked()V");
        playbackClickedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->playbackClicked()V");
    }

    public void playbackClickedInternal() {
        VASTLog.d("VastView", "entered playPauseClicked");
        // There is no player before a surface exists, for companion-only ads, or after close or
        // error, so the tap is only logged.
        if (mediaPlayer == null) {
            VASTLog.e("VastView", "mediaPlayer is null when playPauseButton was clicked");
            return;
        }

        boolean isPlaying = mediaPlayer.isPlaying();
        VASTLog.d("VastView", "isPlaying:" + isPlaying);

        // Three cases: playing pauses; user-paused tries to resume; prepared but idle starts. A
        // tap before the video is prepared falls through all three and does nothing.
        if (isPlaying) {
            pauseVideo();
            controlsView.cancelAutoHide();
            endCard.stopProgressUpdates();
            notifyPresenterPaused();
            controlsView.showPlayButton();
            notifyPresenterSkipped();
        } else if (paused) {
            if (resumeVideo()) {
                controlsView.startAutoHide();
                endCard.startProgressUpdates();
                notifyPresenterResumed();
            }
            controlsView.showPauseButton();
            notifyPresenterMuted();
        } else if (prepared) { // ensure the video is prepared before starting playback
            paused = false;
            mediaPlayer.start();
            controlsView.showPauseButton();
            controlsView.startAutoHide();
            endCard.startProgressUpdates();
            notifyPresenterResumed();
        }
    }

    /**
     * Player callback for the end of the video.
     */
    @Override
    public void onPlaybackCompleted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onPlaybackCompleted()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onPlaybackCompleted()V");
        onPlaybackCompletedInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onPlaybackCompleted()V");
    }

    public void onPlaybackCompletedInternal() {
        VASTLog.d("VastView", "entered onCompletion -- (MediaPlayer callback)");

        // A released player means close or error has already handled the end, so a late completion
        // does nothing.
        if (mediaPlayer != null) {

            controlsView.cancelAutoHide();
            endCard.stopProgressUpdates();
            notifyPresenterPaused();

            // Replaces the video with the completed end card and the companion. The controls are
            // then brought to the front so their close button stays reachable above the companion.
            surfaceView.setVisibility(View.GONE);
            loadingView.hide();

            controlsView.hidePlaybackButton();
            endCard.showCompleted();
            companionView.show();

            controlsView.show();
            controlsView.bringToFront();

            // Below KitKat, the layout is explicitly invalidated and re-laid out so the visibility
            // changes are repainted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Hack to repaint screen on earlier Android versions
                invalidate();
                requestLayout();
            }

            // Redraws the companion once more, 100 ms later (View.postDelayed takes milliseconds),
            // after the layout pass.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    companionView.invalidate();
                }
            }, 100);

            // The companion-shown event is recorded even after an error. Completion and
            // onCompleted below are skipped in that case.
            notifyPresenterInfo();

            if (!shuttingDown) {
                notifyPresenterReplay();
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }
    }

    @Override
    public void onInfo(final int what) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onInfo(I)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onInfo(I)V");
        onInfoInternal(what);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onInfo(I)V");
    }

    /**
     * Info events are received but ignored.
     */
    public void onInfoInternal(final int what) {
    }

    @Override
    public void onBufferingUpdate(final int percent) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onBufferingUpdate(I)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onBufferingUpdate(I)V");
        onBufferingUpdateInternal(percent);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onBufferingUpdate(I)V");
    }

    /**
     * Buffering progress is received but ignored.
     */
    public void onBufferingUpdateInternal(final int percent) {
    }

    /**
     * Player error callback. surfaceCreatedInternal also calls it when setting up the player
     * fails.
     */
    @Override
    public void onError(final int what, final int extra) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onError(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onError(II)V");
        onErrorInternal(what, extra);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onError(II)V");
    }

    public void onErrorInternal(final int what, final int extra) {
        VASTLog.e("VastView", "entered onError -- (MediaPlayer callback)");
        VASTLog.e("VastView", "Shutting down Activity due to Media Player errors: WHAT:" + what + ": EXTRA:" + extra + ":");
        // Acts only while a player exists. closeClicked releases it, so a repeated error is
        // ignored and the host hears onError once.
        if (mediaPlayer != null) {
            // Set before closeClicked so that the close path records neither skip nor close, and
            // so later destroy and completion calls skip their tracking.
            shuttingDown = true;
            notifyPresenterVisible();
            // Runs the full close path, including listener.onClosed, before the host gets onError.
            closeClicked();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void onPause() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onPause()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onPause()V");
        onPauseInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onPause()V");
    }

    /**
     * Detaching the listener first keeps visibility changes during the host's pause from resuming
     * playback. The state is then saved explicitly.
     */
    public void onPauseInternal() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(null);
        }
        savePlaybackState();
    }

    public void onResume() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/VastView;->onResume()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/VastView;->onResume()V");
        onResumeInternal();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/VastView;->onResume()V");
    }

    /**
     * Reattaches the visibility listener and resumes playback only if it was running when paused.
     * Progress tracking restarts either way.
     */
    public void onResumeInternal() {
        if (visibilityTracker != null) {
            visibilityTracker.setListener(visibilityListener);
        }
        resumeAfterPrepare();
    }
}
