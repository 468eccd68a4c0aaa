/*
 * Routes named events, each with an optional Bundle, from publishers to the subscribers registered
 * for that name, through one shared instance reached by getInstance. Two maps index the same
 * registrations both ways, from event name to subscribers and from subscriber to names, so
 * unsubscribe can find every set a subscriber sits in. Publish, subscribe and unsubscribe change
 * nothing at the call; each passes a task with the executor to BelbelixThreadBridge, and every
 * such task does its work under the lock on subscribersByEvent. Publishing queues the event in
 * pendingEvents and then submits a dispatch task, which drains the queue and calls onReceive on
 * each matching subscriber.
 */
package com.belbelix.sdk.vast;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.safedk.android.internal.partials.BelbelixThreadBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Publish subscriber manager for simple inter-communication purposes
 */
public class EventManager {

    /**
     * Events waiting for dispatch; dispatchEvents empties the whole queue on each run, so an event
     * whose name has no subscriber at that moment is dropped rather than kept for later.
     */
    @NonNull
    @VisibleForTesting
    final Queue<Event> pendingEvents = new LinkedBlockingQueue<>();
    /**
     * Kept in step with eventsBySubscriber, since every pair added or removed here is added or
     * removed there too; its monitor is also the one lock that every task takes.
     */
    @NonNull
    private final Map<String, Set<EventSubscriber>> subscribersByEvent = new HashMap<>();
    @NonNull
    private final Map<EventSubscriber, Set<String>> eventsBySubscriber = new HashMap<>();
    @NonNull
    private final ExecutorService executor;

    /**
     * The executor built here has a single thread, and the factory only wraps each runnable in a
     * plain Thread.
     */
    private EventManager() {
        this(Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r);
            }
        }));
    }

    /**
     * Lets a caller supply its own executor in place of the single-thread one.
     */
    @VisibleForTesting
    EventManager(@NonNull final ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Adds e to the set stored under key, creating the set on first use; for example, putting x
     * under "a" into an empty map and then putting x again leaves {"a": {x}}, because the set
     * ignores the duplicate.
     */
    @VisibleForTesting
    static <K, V> void putIntoSetMap(@Nullable final K key, @NonNull final V e, final Map<K, Set<V>> map) {
        Set<V> set = map.get(key);
        if (null == set) {
            set = new HashSet<>();
            map.put(key, set);
        }
        set.add(e);
    }

    /**
     * The holder class is loaded, and the instance built, only on the first call, and class
     * initialization makes that construction happen once even across threads.
     */
    public static EventManager getInstance() {
        return InstanceHolder.instance;
    }

    @VisibleForTesting
    void dispatchEvents(@NonNull final Context context) {
        BelbelixThreadBridge.executorExecute(executor, new Runnable() {
            @Override
            public void run() {
                // Matching and delivery both happen inside the lock, so no registration can change
                // between them.
                synchronized (subscribersByEvent) {
                    int pendingEventsCount = pendingEvents.size();
                    if (pendingEventsCount > 0) {
                        // Matches are gathered first, then the queue is cleared, then subscribers
                        // are called; the set stored in each PendingDispatch is the map's own set,
                        // not a copy.
                        List<PendingDispatch> delayedEvents = new ArrayList<>(pendingEventsCount);
                        for (Event event : pendingEvents) {
                            Set<EventSubscriber> subscribers = subscribersByEvent.get(event.name);
                            if (null != subscribers) {
                                delayedEvents.add(new PendingDispatch(event, subscribers));
                            }
                        }
                        // Clearing also drops unmatched events; for example, an event "x"
                        // published while nobody is subscribed to "x" is discarded here.
                        pendingEvents.clear();

                        for (PendingDispatch dispatch : delayedEvents) {
                            for (EventSubscriber sub : dispatch.subscribers) {
                                // Subscriber callbacks run while the lock is still held.
                                sub.onReceive(context, dispatch.event.name, dispatch.event.data);
                            }
                        }
                    }
                }
            }
        });
    }

    public void publish(@NonNull final Context context, @NonNull final String event, @Nullable final Bundle bundle) {
        BelbelixThreadBridge.executorExecute(executor, new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByEvent) {
                    // The event is only queued in this task; it is delivered by the separate task
                    // that dispatchEvents submits.
                    pendingEvents.add(new Event(event, bundle));
                    dispatchEvents(context);
                }
            }
        });
    }

    public void subscribe(@NonNull final EventSubscriber onReceiver, @Nullable final List<String> onEvents) {
        BelbelixThreadBridge.executorExecute(executor, new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByEvent) {
                    // A null or empty list registers the subscriber under the literal string
                    // "null", so it hears only events published with the name "null", not those
                    // whose name is null.
                    if (null == onEvents || onEvents.isEmpty()) {
                        // subscribers without event names are registered under the "null" key
                        String event = "null";
                        putIntoSetMap(event, onReceiver, subscribersByEvent);
                        putIntoSetMap(onReceiver, event, eventsBySubscriber);
                    } else {
                        for (String event : onEvents) {
                            putIntoSetMap(event, onReceiver, subscribersByEvent);
                            putIntoSetMap(onReceiver, event, eventsBySubscriber);
                        }
                    }
                }
            }
        });
    }

    public void unsubscribe(@Nullable final EventSubscriber sub) {
        BelbelixThreadBridge.executorExecute(executor, new Runnable() {
            @Override
            public void run() {
                synchronized (subscribersByEvent) {
                    // Removing the subscriber from eventsBySubscriber first yields the names to
                    // clean up; a subscriber that was never registered gives null, and nothing
                    // changes.
                    Set<String> events = eventsBySubscriber.remove(sub);
                    if (null != events) {
                        for (String event : events) {
                            Set<EventSubscriber> subSet = subscribersByEvent.get(event);
                            if (null != subSet) {
                                subSet.remove(sub);
                                // Empty sets are removed so that subscribersByEvent keeps no name
                                // without subscribers.
                                if (subSet.size() <= 0) {
                                    subscribersByEvent.remove(event);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private static class InstanceHolder {
        private static final EventManager instance = new EventManager();
    }

    /**
     * Pairs one queued event with the subscriber set matched for it at dispatch time.
     */
    @VisibleForTesting
    static class PendingDispatch {

        @NonNull
        final Event event;
        @NonNull
        final Set<EventSubscriber> subscribers;

        PendingDispatch(@NonNull final Event event, @NonNull final Set<EventSubscriber> subscribers) {
            this.event = event;
            this.subscribers = subscribers;
        }
    }

    /**
     * A published event name and its Bundle, either of which may be null.
     */
    @VisibleForTesting
    static class Event {

        @Nullable
        final String name;
        @Nullable
        final Bundle data;

        Event(@Nullable final String name, @Nullable final Bundle data) {
            this.name = name;
            this.data = data;
        }
    }
}
