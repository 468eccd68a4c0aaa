package com.belbelix.sdk.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;

import com.belbelix.sdk.vast.activity.VASTActivity;
import com.belbelix.sdk.vast.domain.CompanionAdPicker;
import com.belbelix.sdk.vast.domain.IconPicker;
import com.belbelix.sdk.vast.domain.MediaPicker;
import com.belbelix.sdk.vast.domain.Vast;
import com.belbelix.sdk.vast.domain.VastModel;
import com.belbelix.sdk.vast.domain.VastParseException;
import com.belbelix.sdk.vast.domain.VastSchemaException;
import com.belbelix.sdk.vast.util.ConnectivityUtils;
import com.belbelix.sdk.vast.util.VASTLog;
import com.safedk.android.internal.partials.BelbelixThreadBridge;

import java.io.IOException;

/**
 * Simple class which exposes methods used by publishers to play a VAST video
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class VASTPlayer {

    @NonNull
    public static final String VAST_PLAYER_EVENTS = "vast_player_events";

    // These codes are what vastError receives and are part of the public API. This class never
    // sends ERROR_NONE.
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_XML_OPEN_OR_READ = 2;
    public static final int ERROR_XML_PARSE = 3;
    public static final int ERROR_SCHEMA_VALIDATION = 4;
    public static final int ERROR_POST_VALIDATION = 5;
    public static final int ERROR_EXCEEDED_WRAPPER_LIMIT = 6;
    public static final int ERROR_VIDEO_PLAYBACK = 7;
    public static final int ERROR_VIDEO_LOAD = 8;
    public static final int ERROR_VIDEO_OPEN_OR_READ = 9;

    @NonNull
    private final Context context;
    @Nullable
    private final VASTPlayerListener listener;
    private final boolean allowClose;
    @Nullable
    @VisibleForTesting
    VastModel vastModel;
    @NonNull
    private final VastEventReceiver receiver;

    /**
     * Constructor
     *
     * @param context the activity context
     */
    public VASTPlayer(@NonNull final Context context, final boolean allowClose, @Nullable final VASTPlayer.VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
        this.allowClose = allowClose;
        // Each instance registers its own receiver for VAST_PLAYER_EVENTS, until destroy. That
        // receiver is given the listener even when the listener is null.
        receiver = new VastEventReceiver(this.listener);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(VAST_PLAYER_EVENTS));
    }

    /**
     * Unregisters the receiver, so the listener hears no more events. Call it once the player is
     * no longer used.
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Notify implementor that VAST file is ready to be played on video player
     */
    @VisibleForTesting
    void sendReady() {
        VASTLog.d("VASTPlayer", "sendReady");
        // The context is cast to Activity only when a listener is set. A non-Activity context then
        // throws ClassCastException. The callback is posted to the UI thread, so it runs after
        // this method returns.
        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastReady();
                }
            });
        }
    }

    /**
     * Notify implementor that video playback failed
     *
     * @param error the error code that describes the error
     */
    @VisibleForTesting
    void sendError(final int error) {
        VASTLog.d("VASTPlayer", "sendError[" + error + "]");

        if (listener != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.vastError(error);
                }
            });
        }
    }

    /**
     * Starts the video player process by presenting an activity in which the from VAST document
     * defined video will be presented to the end user
     */
    public void play() {
        VASTLog.d("VASTPlayer", "play");

        // A null model means preparation has not finished or has failed. Either way the caller
        // gets ERROR_VIDEO_OPEN_OR_READ.
        if (vastModel != null) {

            if (ConnectivityUtils.isConnected(context)) {
                // vastShow runs directly on the calling thread, unlike vastReady and vastError,
                // which are posted to the UI thread.
                if (listener != null) {
                    listener.vastShow();
                }
                Intent intent = VASTActivity.createIntent(context, vastModel, allowClose);
                context.startActivity(intent);
            } else {
                sendError(VASTPlayer.ERROR_NO_NETWORK);
            }
        } else {
            sendError(VASTPlayer.ERROR_VIDEO_OPEN_OR_READ);
        }
    }


    /**
     * Loads the VAST document provided as parameter
     *
     * @param vastData the VAST document
     */
    public void prepareVastModel(@NonNull final String vastData) {
        VASTLog.v("VASTPlayer", "loadVideoWithData" + System.getProperty("line.separator") + vastData);

        // Cleared first so that a play call during loading, or after a failed load, reports an
        // error rather than showing the previous ad.
        vastModel = null;
        if (ConnectivityUtils.isConnected(context)) {
            // Parsing runs off the calling thread. The outcome is reported only through sendReady
            // or sendError.
            Thread sdkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Vast vastDocument = Vast.process(vastData);
                        vastModel = VastModel.Processor.prepare(vastDocument,
                                new MediaPicker(context),
                                new IconPicker(),
                                new CompanionAdPicker(context));

                        // Called only after vastModel has been assigned, so a play call made from
                        // vastReady finds the model.
                        sendReady();
                    } catch (VastSchemaException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(VASTPlayer.ERROR_SCHEMA_VALIDATION);
                    } catch (VastParseException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(VASTPlayer.ERROR_XML_PARSE);
                    } catch (IOException e) {
                        VASTLog.e(e.getMessage(), e);
                        sendError(VASTPlayer.ERROR_VIDEO_OPEN_OR_READ);
                    }
                }
            });
            BelbelixThreadBridge.threadStart(sdkThread);
        } else {
            // Connectivity is checked before any parsing. Without a network the document is not
            // processed at all.
            sendError(VASTPlayer.ERROR_NO_NETWORK);
        }
    }

    /**
     * Interface definition of callbacks to be invoked by a {@link VASTPlayer}
     */
    public interface VASTPlayerListener {

        /**
         * Called when VAST media is ready to be played
         */
        void vastReady();

        /**
         * Called when VAST media had an error
         *
         * @param error error code that describes the error
         */
        void vastError(int error);

        /**
         * Called when VAST media is about to show
         */
        void vastShow();

        /**
         * Called when VAST media is completed
         */
        void vastComplete();

        /**
         * Called when VAST media is clicked
         */
        void vastClick();

        /**
         * Called when VAST media is closing
         */
        void vastClose();

        /**
         * Called when VAST media is dismissed
         */
        void vastDismiss();
    }
}
