/*
 * Plays a video from a VastMediaPlayer on a scalable TextureView. Playback waits for two
 * independent signals: the surface becoming available, and the player reporting a non-zero video
 * size. A start() that comes before both are in is kept as deferredStart, and whichever callback
 * completes the pair replays it. When the surface is destroyed, the player's state and position
 * are saved; on a new surface, returnToLastStatePosition seeks back, and onSeekComplete restarts
 * or re-pauses the player. Every method first checks DexBridge.isSDKEnabled and returns a neutral
 * value when it is false; otherwise the body is timed through StartTimeStats.
 */
package com.belbelix.sdk.vast.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.IOException;

/**
 * The view is its own SurfaceTextureListener, registered through super in the constructor. The
 * public setSurfaceTextureListener therefore only stores an outside listener, and this view
 * forwards surface callbacks to it.
 */
@Keep
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PlayerTextureView extends ScalableTextureView
        implements MediaPlayer.OnSeekCompleteListener, TextureView.SurfaceTextureListener,
        VastMediaPlayer.MediaPlayerListener {

    /**
     * Created lazily by getMediaPlayer. It is set back to null on a detach that is not fullscreen,
     * or when a new surface finds it DESTROYED or RELEASED. While it is null, start, stop, pause,
     * seekTo, mute, unmute, getDuration and prepare throw a RuntimeException.
     */
    @VisibleForTesting
    @Nullable
    VastMediaPlayer mediaPlayer;

    /**
     * Written by onSurfaceTextureDestroyed and by every seekTo call from the player's state at
     * that moment. onSeekComplete reads it to decide whether to start or pause again, so a seek
     * made while PLAYING carries on playing.
     */
    @VisibleForTesting
    VastMediaPlayer.PlayerState lastState;
    /**
     * Player position captured only when the surface is destroyed; returnToLastStatePosition hands
     * it to seekTo once a new surface is ready.
     */
    @VisibleForTesting
    int lastPosition;
    /**
     * Set to true only by onVideoSizeChanged when both dimensions are non-zero. It is cleared when
     * a new player is created and on a non-fullscreen detach. It is one half of isReady.
     */
    @VisibleForTesting
    boolean mediaPlayerAvailable;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed. It is the other half of
     * isReady, and it decides whether a newly created player receives the surface at once.
     */
    @VisibleForTesting
    boolean surfaceTextureAvailable;
    /**
     * Set when the video size comes back with a zero width or height. While it is set, start() no
     * longer defers, so a start request on such a video is dropped. It is cleared only when
     * getMediaPlayer builds a new player.
     */
    @VisibleForTesting
    boolean mediaPlayerPrepareFailed;
    /**
     * Set by start() when the view is not ready. The readiness callback that makes isReady true
     * clears it and replays the start. A zero-size video report clears it without replaying.
     */
    @VisibleForTesting
    boolean deferredStart;

    /**
     * Outside listener that receives forwarded surface callbacks. Its destroyed callback is
     * withheld while a player exists that has already reported its video size.
     */
    @Nullable
    private SurfaceTextureListener surfaceTextureListener;

    @Nullable
    private Listener listener;

    /**
     * One-shot flag: when true, the next onDetachedFromWindow keeps the player alive, and the flag
     * is then cleared.
     */
    private boolean detachedByFullscreen;
    /**
     * Set by pause() and cleared by resume(); it only feeds isPaused and does not itself halt
     * playback.
     */
    private boolean paused;
    /**
     * Milliseconds recorded by pause(). A replayed deferred start seeks back to it when above 0.
     */
    private int pausedPosition;

    /**
     * Callbacks to the owner. onVideoPrepare fires right after the asynchronous prepare is
     * requested. onVideoPrepared fires only once isReady is true, and can fire again each time a
     * new surface arrives while the video size is still known.
     */
    public interface Listener {

        void onVideoPrepare();

        void onVideoPrepared();

        void onVideoStarted();

        void onError();

        void onPlaybackCompleted();

        /**
         * Called from getMediaPlayer before the surface, this view's listener and the seek
         * listener are attached to the new player.
         */
        void onMediaPlayerCreated(@NonNull final VastMediaPlayer mediaPlayer);
    }

    /**
     * Delegates to the three-argument constructor, which does all setup; the lines that follow
     * only log and time.
     */
    public PlayerTextureView(@NonNull final Context context) {
        this(context, null);
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Passes a zero default style attribute on to the constructor that does the setup.
     */
    public PlayerTextureView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public PlayerTextureView(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        final StartTimeStats instance = StartTimeStats.getInstance();
        // The view is only set up while the SDK is enabled
        if (DexBridge.startMeasureIfSDKEnabled("com.belbelix|Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V")
                && !isInEditMode()) {
            // Starts with the FILL scale type; the content size used for scaling arrives later
            // through onVideoSizeChanged.
            setScaleType(ScaleType.FILL);
            // Registering through super bypasses the overridden setSurfaceTextureListener, which
            // would only store the listener in the field. In edit mode, or when the check fails,
            // nothing is registered, and no surface callback reaches this view.
            super.setSurfaceTextureListener(this);
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Guarded by isReady, so the listener hears onVideoPrepared only after both the surface and
     * the video size are known; the method is called from both readiness paths.
     */
    private void notifyPrepared() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyPrepared()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyPrepared()V");
        if (isReady() && listener != null) {
            listener.onVideoPrepared();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyPrepared()V");
    }

    /**
     * Called by start() only after mediaPlayer.start() has run, never on deferral; a deferred
     * start notifies once it is replayed.
     */
    private void notifyStarted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyStarted()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyStarted()V");
        if (listener != null) {
            listener.onVideoStarted();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->notifyStarted()V");
    }

    /**
     * prepareAsync returns at once. Readiness is signalled later through onVideoSizeChanged,
     * because this view's own onVideoPrepared does nothing. A missing player throws here.
     */
    private void prepare() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->prepare()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->prepare()V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        mediaPlayer.prepareAsync();
        if (listener != null) {
            listener.onVideoPrepare();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->prepare()V");
    }

    /**
     * Returns 0 when the check fails; otherwise it asks the player and throws if none exists.
     */
    public int getDuration() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getDuration()I");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return 0;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getDuration()I");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        final int duration = mediaPlayer.getDuration();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getDuration()I");
        return duration;
    }

    /**
     * Lazily creates the player. A fresh player resets mediaPlayerAvailable and
     * mediaPlayerPrepareFailed, so readiness and failure from an earlier player do not carry over.
     */
    @NonNull
    @VisibleForTesting
    VastMediaPlayer getMediaPlayer() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getMediaPlayer()Lcom/belbelix/sdk/vast/widget/q;");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return null;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getMediaPlayer()Lcom/belbelix/sdk/vast/widget/q;");
        if (mediaPlayer == null) {
            mediaPlayerAvailable = false;
            mediaPlayerPrepareFailed = false;
            mediaPlayer = new VastMediaPlayer();
            if (listener != null) {
                listener.onMediaPlayerCreated(mediaPlayer);
            }
            // If the surface already exists, it is attached now, because onSurfaceTextureAvailable
            // will not fire again for that same surface.
            if (surfaceTextureAvailable) {
                mediaPlayer.setSurface(getSurfaceTexture());
            }
            // These registrations route onVideoSizeChanged, onError, onPlaybackCompleted and
            // onSeekComplete back into this view.
            mediaPlayer.setListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->getMediaPlayer()Lcom/belbelix/sdk/vast/widget/q;");
        return mediaPlayer;
    }

    /**
     * Only changes visibility to GONE; the player and its playback are left untouched.
     */
    public void hide() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->hide()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->hide()V");
        setVisibility(View.GONE);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->hide()V");
    }

    /**
     * Reflects pause() and resume() calls only, not the player's actual state.
     */
    public boolean isPaused() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPaused()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPaused()Z");
        final boolean result = paused;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPaused()Z");
        return result;
    }

    public boolean isPlaying() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPlaying()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPlaying()Z");
        // Asks the player directly and reports false when there is none.
        final boolean result = mediaPlayer != null && mediaPlayer.isPlaying();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPlaying()Z");
        return result;
    }

    public boolean isPrepareFailed() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPrepareFailed()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPrepareFailed()Z");
        final boolean result = mediaPlayerPrepareFailed;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isPrepareFailed()Z");
        return result;
    }

    /**
     * Example: the surface is available but no size has been reported yet, so the result is false
     * and a start() call only sets deferredStart.
     */
    public boolean isReady() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isReady()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isReady()Z");
        final boolean result = mediaPlayerAvailable && surfaceTextureAvailable;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->isReady()Z");
        return result;
    }

    /**
     * Sets both channel volumes to 0; unmute restores them to 1.0, not to any earlier level.
     */
    public void mute() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->mute()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->mute()V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        mediaPlayer.setVolume(0, 0);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->mute()V");
    }

    /**
     * The buffering percentage is ignored; the call is only logged and timed.
     */
    @Override
    public void onBufferingUpdate(final int percent) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onBufferingUpdate(I)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onBufferingUpdate(I)V");
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onBufferingUpdate(I)V");
    }

    /**
     * Releases the player when the view leaves its window, unless the fullscreen flag is set.
     */
    @Override
    protected void onDetachedFromWindow() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onDetachedFromWindow()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            super.onDetachedFromWindow();
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onDetachedFromWindow()V");
        // The superclass detach runs first, before any player teardown.
        super.onDetachedFromWindow();
        // In edit mode the player and the fullscreen flag are left as they are.
        if (!isInEditMode()) {
            if (!detachedByFullscreen) {
                mediaPlayerAvailable = false;
                if (mediaPlayer != null) {
                    // Stops only a playing player, then releases it, drops its listeners and
                    // clears the field, so the next getMediaPlayer builds a fresh one.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.releaseResources();
                    mediaPlayer.removeListeners();
                    mediaPlayer = null;
                }
            }
            // Cleared on every detach, so setDetachedByFullscreen spares exactly one detach.
            detachedByFullscreen = false;
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onDetachedFromWindow()V");
    }

    /**
     * The what and extra codes are not passed on; the listener gets a bare onError.
     */
    @Override
    public void onError(final int what, final int extra) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onError(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onError(II)V");
        // Every error code is passed on to the listener, MEDIA_ERROR_UNKNOWN too.
        if (listener != null) {
            listener.onError();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onError(II)V");
    }

    /**
     * The info code is ignored; the call is only logged and timed.
     */
    @Override
    public void onInfo(final int info) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onInfo(I)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onInfo(I)V");
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onInfo(I)V");
    }

    /**
     * When the check fails, the view measures as 0 by 0 and takes no space; otherwise
     * ScalableTextureView measures it.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only forwards to the listener; paused, lastState and pausedPosition keep their values.
     */
    @Override
    public void onPlaybackCompleted() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onPlaybackCompleted()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onPlaybackCompleted()V");
        if (listener != null) {
            listener.onPlaybackCompleted();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onPlaybackCompleted()V");
    }

    /**
     * Restores the state recorded by the last seekTo or surface loss. PLAYING calls start(), and
     * PAUSED calls pause(), which also refreshes pausedPosition. Any other state, such as STOPPED,
     * leaves the player where the seek put it.
     */
    @Override
    public void onSeekComplete(final MediaPlayer mediaPlayer) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSeekComplete(Landroid/media/MediaPlayer;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSeekComplete(Landroid/media/MediaPlayer;)V");
        if (lastState != null) {
            switch (lastState) {
                case PLAYING:
                    start();
                    break;
                case PAUSED:
                    pause();
                    break;
            }
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSeekComplete(Landroid/media/MediaPlayer;)V");
    }

    /**
     * Records that the surface exists, reconnects or discards the player, and then replays any
     * pending start or saved position.
     */
    @Override
    public void onSurfaceTextureAvailable(
            final SurfaceTexture surface,
            final int width,
            final int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
        if (mediaPlayer != null) {
            // A DESTROYED or RELEASED player is dropped, so a later getMediaPlayer creates a new
            // one. A PREPARING player is left as is. Any other state gets the new surface.
            switch (mediaPlayer.getState()) {
                case DESTROYED:
                case RELEASED:
                    mediaPlayer.releaseResources();
                    mediaPlayer = null;
                    break;
                case PREPARING:
                    break;
                default:
                    mediaPlayer.setSurface(getSurfaceTexture());
            }
        }
        // Set before notifyPrepared so that isReady can already be true inside it.
        surfaceTextureAvailable = true;
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
        }
        notifyPrepared();
        // Replay needs an existing player whose video size has been reported; without that,
        // onVideoSizeChanged replays later instead.
        if (mediaPlayer != null && mediaPlayerAvailable) {
            // A deferred start is replayed, seeking back to a recorded paused position. start()
            // runs before seekTo so the seek records PLAYING and onSeekComplete keeps it playing.
            if (deferredStart) {
                deferredStart = false;
                start();
                if (pausedPosition > 0) {
                    seekTo(pausedPosition);
                }
            } else if (lastState != null) {
                // Example: the surface was lost at 12000 while PLAYING, so lastPosition is 12000.
                // Here seekTo(12000) runs, records the player's current state into lastState, and
                // onSeekComplete acts on that state.
                returnToLastStatePosition(lastState);
            }
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureAvailable(Landroid/graphics/SurfaceTexture;II)V");
    }

    /**
     * Captures what is needed to resume on a later surface, then releases this surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull final SurfaceTexture surface) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        // Cleared first, so isReady becomes false and any start() from here on is deferred.
        surfaceTextureAvailable = false;
        if (mediaPlayer != null) {
            // Snapshot of state and position, read by returnToLastStatePosition when a new surface
            // arrives.
            lastState = mediaPlayer.getState();
            lastPosition = mediaPlayer.getCurrentPosition();
        }
        // The outside listener hears of the loss only when there is no player, or the player has
        // not reported its video size.
        if (surfaceTextureListener != null && (!mediaPlayerAvailable || mediaPlayer == null)) {
            surfaceTextureListener.onSurfaceTextureDestroyed(surface);
        }
        // Returning false tells TextureView that the surface is released by this code rather than
        // by the view, which is done on the line above.
        surface.release();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureDestroyed(Landroid/graphics/SurfaceTexture;)Z");
        return false;
    }

    /**
     * Size changes matter only to the outside listener; this view does nothing more with them.
     */
    @Override
    public void onSurfaceTextureSizeChanged(
            final SurfaceTexture surface,
            final int width,
            final int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureSizeChanged(Landroid/graphics/SurfaceTexture;II)V");
    }

    /**
     * Forwards each frame update to the outside listener, if one is set.
     */
    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureUpdated(surface);
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onSurfaceTextureUpdated(Landroid/graphics/SurfaceTexture;)V");
    }

    /**
     * Does nothing beyond timing; this view treats a valid onVideoSizeChanged as the prepared
     * signal.
     */
    @Override
    public void onVideoPrepared() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoPrepared()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoPrepared()V");
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoPrepared()V");
    }

    /**
     * Treats the first size report as the player being usable, or as a failed prepare when a
     * dimension is 0.
     */
    @Override
    public void onVideoSizeChanged(final int width, final int height) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoSizeChanged(II)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoSizeChanged(II)V");
        // A zero dimension marks the prepare as failed and drops any pending start.
        // mediaPlayerAvailable is left as it was.
        if (width == 0 || height == 0) {
            mediaPlayerPrepareFailed = true;
            deferredStart = false;
        } else {
            // Example: a 1280 by 720 video sets these content dimensions, and
            // updateTextureViewSize rescales the view for the FILL scale type.
            setContentWidth(width);
            setContentHeight(height);
            updateTextureViewSize();
            mediaPlayerAvailable = true;
            notifyPrepared();
            // Mirrors the surface path: it replays the deferred start, or else seeks back to the
            // position saved when the surface was lost.
            if (mediaPlayer != null && surfaceTextureAvailable) {
                if (deferredStart) {
                    deferredStart = false;
                    start();
                    if (pausedPosition > 0) {
                        seekTo(pausedPosition);
                    }
                } else if (lastState != null) {
                    returnToLastStatePosition(lastState);
                }
            }
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->onVideoSizeChanged(II)V");
    }

    /**
     * Pauses the player and records where it stopped, for resume() and for a replayed deferred
     * start.
     */
    public void pause() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->pause()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->pause()V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        // Set before the player call; the position is read after the pause so that it is the point
        // where playback halted.
        paused = true;
        mediaPlayer.pause();
        pausedPosition = mediaPlayer.getCurrentPosition();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->pause()V");
    }

    /**
     * Removes this view's callbacks before releasing the player's resources; the mediaPlayer field
     * keeps its reference.
     */
    public void release() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->release()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->release()V");
        if (mediaPlayer != null) {
            mediaPlayer.removeListeners();
            mediaPlayer.releaseResources();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->release()V");
    }

    /**
     * Resets only the player; the readiness and failure flags of this view are not touched.
     */
    public void reset() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->reset()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->reset()V");
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->reset()V");
    }

    /**
     * Clears paused unconditionally and returns true only when start() was called, which may
     * itself just defer.
     */
    public boolean resume() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->resume()Z");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return false;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->resume()Z");
        boolean result = false;
        paused = false;
        if (mediaPlayer != null) {
            // A player that sits at its duration (playback finished) is not restarted.
            if (mediaPlayer.getCurrentPosition() != mediaPlayer.getDuration()) {
                // Restarts only when the paused position is at least 99% of the current one.
                // Example: paused at 10000 with current at 10050 gives a threshold of 9949.5, so
                // it starts. With current at 20000 the threshold is 19800, so it does not start
                // and returns false.
                if (pausedPosition >= mediaPlayer.getCurrentPosition() * 0.99) {
                    start();
                    result = true;
                }
            }
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->resume()Z");
        return result;
    }

    /**
     * Seeks back to lastPosition only for PLAYING, PAUSED or STOPPED; every other saved state is
     * ignored.
     */
    void returnToLastStatePosition(@NonNull final VastMediaPlayer.PlayerState lastState) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->returnToLastStatePosition(Lcom/belbelix/sdk/vast/widget/q$b;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->returnToLastStatePosition(Lcom/belbelix/sdk/vast/widget/q$b;)V");
        switch (lastState) {
            case PLAYING:
            case PAUSED:
            case STOPPED:
                seekTo(lastPosition);
                break;
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->returnToLastStatePosition(Lcom/belbelix/sdk/vast/widget/q$b;)V");
    }

    /**
     * Throws when no player exists; a missing player is not created here.
     */
    public void seekTo(final int msec) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->seekTo(I)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->seekTo(I)V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        // The state is recorded before the seek so that onSeekComplete can restore it; this
        // overwrites any state saved when the surface was lost.
        lastState = mediaPlayer.getState();
        mediaPlayer.seekTo(msec);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->seekTo(I)V");
    }

    /**
     * Must be called before the detach it is meant to spare; the flag lasts for one detach only.
     */
    public void setDetachedByFullscreen(final boolean detachedByFullscreen) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setDetachedByFullscreen(Z)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setDetachedByFullscreen(Z)V");
        this.detachedByFullscreen = detachedByFullscreen;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setDetachedByFullscreen(Z)V");
    }

    /**
     * Replaces the previous listener, and null silences all callbacks. A player created before
     * this call never reaches onMediaPlayerCreated for the new listener.
     */
    public void setListener(@Nullable final Listener listener) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setListener(Lcom/belbelix/sdk/vast/widget/PlayerTextureView$a;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setListener(Lcom/belbelix/sdk/vast/widget/PlayerTextureView$a;)V");
        this.listener = listener;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setListener(Lcom/belbelix/sdk/vast/widget/PlayerTextureView$a;)V");
    }

    /**
     * When the check passes, the listener is only stored, so this view stays the registered
     * listener and forwards to it. When the check fails, it is registered on TextureView directly.
     */
    @Override
    public final void setSurfaceTextureListener(
            @Nullable final SurfaceTextureListener surfaceTextureListener) {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setSurfaceTextureListener(Landroid/view/TextureView$SurfaceTextureListener;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            super.setSurfaceTextureListener(surfaceTextureListener);
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setSurfaceTextureListener(Landroid/view/TextureView$SurfaceTextureListener;)V");
        this.surfaceTextureListener = surfaceTextureListener;
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setSurfaceTextureListener(Landroid/view/TextureView$SurfaceTextureListener;)V");
    }

    /**
     * Creates the player if needed, sets its data source, and starts the asynchronous prepare. An
     * IOException from setDataSource propagates before prepare runs, and an existing player is
     * reused without a reset.
     */
    public void setVideoUri(@NonNull final Uri uri) throws IOException {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setVideoUri(Landroid/net/Uri;)V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix",
                "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setVideoUri(Landroid/net/Uri;)V");
        getMediaPlayer().setDataSource(getContext(), uri);
        prepare();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->setVideoUri(Landroid/net/Uri;)V");
    }

    /**
     * Starts playback now if ready, defers it if not, and does nothing when the prepare has
     * failed.
     */
    public void start() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->start()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->start()V");
        // Throws even when the start would only be deferred, so setVideoUri has to come first.
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        if (isReady()) {
            mediaPlayer.start();
            notifyStarted();
        } else if (!mediaPlayerPrepareFailed) {
            // Kept for onSurfaceTextureAvailable or onVideoSizeChanged to replay once the other
            // half of isReady arrives.
            deferredStart = true;
        }
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->start()V");
    }

    /**
     * Stops the player directly; lastState and pausedPosition are left as they were.
     */
    public void stop() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->stop()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->stop()V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        mediaPlayer.stop();
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->stop()V");
    }

    /**
     * Restores full volume on both channels, whatever level was set before mute.
     */
    public void unmute() {
        Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->unmute()V");
        if (!DexBridge.isSDKEnabled("com.belbelix")) {
            return;
        }
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.belbelix", "Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->unmute()V");
        if (mediaPlayer == null) {
            throw new RuntimeException("Media Player is not initialized");
        }
        mediaPlayer.setVolume(1F, 1F);
        instance.stopMeasure("Lcom/belbelix/sdk/vast/widget/PlayerTextureView;->unmute()V");
    }
}
