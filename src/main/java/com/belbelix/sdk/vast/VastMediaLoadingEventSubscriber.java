/*
 * Publishes and receives media-caching outcomes through EventManager using two action strings. The
 * static sendLoaded and sendError methods pack a request URL and either a cache URL or an error
 * message into a Bundle and publish it. Each instance is built for one request URL. Its onReceive
 * forwards to its Listener only the events whose "request_url" matches that URL. getEventActions
 * exposes the two action names, which the static initializer fills in.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.vast.util.VASTLog;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Vast Media Loading event subscriber.
 *  Sends Loading Complete | Error events. */
public class VastMediaLoadingEventSubscriber implements EventSubscriber {

  /** Action types to register for; only set when the SDK is enabled. */
  @NonNull private static List<String> eventActions;

  static {
    Logger.d("Belbelix|SafeDK: Execution> Lcom/belbelix/sdk/vast/VastMediaLoadingEventSubscriber;-><clinit>()V");
    // The list is built only when DexBridge reports the SDK enabled, and startMeasure/stopMeasure
    // time just that setup.
    if (DexBridge.isSDKEnabled("com.belbelix")) {
      StartTimeStats instance = StartTimeStats.getInstance();
      instance.startMeasure("com.belbelix",
          "Lcom/belbelix/sdk/vast/VastMediaLoadingEventSubscriber;-><clinit>()V");
      initEventActions();
      instance.stopMeasure("Lcom/belbelix/sdk/vast/VastMediaLoadingEventSubscriber;-><clinit>()V");
    }
  }

  /** The listener to be notified */
  @Nullable private Listener listener;

  /**
   * The one URL this instance answers for; it is compared with equals in onReceive, so a bundle
   * whose "request_url" is null never matches.
   */
  @NonNull private final String requestUrl;

  public VastMediaLoadingEventSubscriber(@NonNull String requestUrl) {
    this.requestUrl = requestUrl;
  }

  /**
   * Returns the shared list built by initEventActions; it is wrapped by
   * Collections.unmodifiableList, so callers that try to add or remove actions get
   * UnsupportedOperationException.
   */
  @NonNull public static List<String> getEventActions() {
    return eventActions;
  }

  /**
   * These two strings must equal the literals used by sendLoaded, sendError and the cases in
   * onReceive, or published actions fall into the default branch.
   */
  static void initEventActions() {
    eventActions = Collections.unmodifiableList(Arrays.asList(
        "com.belbelix.sdk.vast.action.media.load.complete",
        "com.belbelix.sdk.vast.action.media.load.error"
    ));
  }

  /** Sends a media loading error action with the provided parameters. */
  public static void sendError(@NonNull Context context,
                               @NonNull String url, @Nullable String errorMessage) {
    final Bundle bundle = new Bundle();
    bundle.putString("request_url", url);
    // A null error message is stored as is and later reaches Listener.onError, whose errorMsg is
    // nullable.
    bundle.putString("error_message", errorMessage);
    EventManager.getInstance().publish(context, "com.belbelix.sdk.vast.action.media.load.error", bundle);
  }

  /** Sends a media loading complete type action with the provided parameters. */
  public static void sendLoaded(@NonNull Context context,
                                @NonNull String requestUrl, @NonNull String cacheUrl) {
    final Bundle bundle = new Bundle();
    bundle.putString("request_url", requestUrl);
    // The keys "request_url" and "cache_url" are the ones onReceive reads back.
    bundle.putString("cache_url", cacheUrl);
    EventManager.getInstance().publish(context, "com.belbelix.sdk.vast.action.media.load.complete", bundle);
  }

  @Override
  public void onReceive(@NonNull Context context, @Nullable String action, @Nullable Bundle data) {
    // A null action or a null bundle is only logged and then dropped.
    if (action != null && data != null) {
      switch (action) {
        case "com.belbelix.sdk.vast.action.media.load.complete": {
          // With no listener set, even matching events are dropped, not kept for later.
          if (listener != null) {
            final String requestUrl = data.getString("request_url");
            // Filters out other requests: an instance built for URL "a" ignores a bundle carrying
            // "b", so many subscribers can share the same actions.
            if (VastMediaLoadingEventSubscriber.this.requestUrl.equals(requestUrl)) {
              final String cacheUrl = data.getString("cache_url");
              VASTLog.d("Vast media cached. Cache Url: " + cacheUrl);
              // A complete event without a cache URL is turned into onError, so onLoaded never
              // receives a null cacheUrl.
              if (cacheUrl == null) {
                VASTLog.d("Vast media cache url is null. Request Url: " + requestUrl);
                listener.onError(requestUrl, "cache url is null");
              } else {
                listener.onLoaded(requestUrl, cacheUrl);
              }
            }
          }
          break;
        }
        case "com.belbelix.sdk.vast.action.media.load.error": {
          if (listener != null) {
            final String requestUrl = data.getString("request_url");
            if (VastMediaLoadingEventSubscriber.this.requestUrl.equals(requestUrl)) {
              final String error = data.getString("error_message");
              VASTLog.d("Vast media failed to cache. Request Url: " + requestUrl);
              listener.onError(requestUrl, error);
            }
          }
          break;
        }
        default:
          VASTLog.d("VastMediaLoadingEventSubscriber Unknown action [" + action + "]");
          break;
      }
    } else {
      VASTLog.d("VastMediaLoadingEventSubscriber received empty message");
    }
  }

  /**
   * Passing null stops forwarding; events that arrive meanwhile are dropped.
   */
  public void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }

  /* Vast media loading listener. */
  public interface Listener {
    void onLoaded(@NonNull String requestUrl, @NonNull String cacheUrl);

    void onError(@NonNull String requestUrl, @Nullable String errorMsg);
  }
}
