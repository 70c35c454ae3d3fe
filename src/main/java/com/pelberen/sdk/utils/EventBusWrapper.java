/*
 * Wraps a greenrobot EventBus with an on/off switch and a background thread for asynchronous
 * posts. setEventBus must run before any method that touches the bus, and it also turns posting
 * on; startEventBus and stopEventBus toggle it afterwards. While the wrapper is off, each post
 * method drops its event without queuing it. The async variants hand delivery to a HandlerThread
 * started in the constructor, so they return before subscribers run.
 */
package com.pelberen.sdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

import com.pelberen.sdk.common.Logger;

import org.greenrobot.eventbus.EventBus;

public class EventBusWrapper {

    private boolean isEnabled;
    private EventBus eventBus;
    private HandlerThread handlerThread = new HandlerThread("EventBusWrapper Async");
    private Handler handler;

    public EventBusWrapper() {
        handlerThread.start();
        // getLooper is called after start(), and the Handler is bound to this thread's looper.
        handler = new Handler(handlerThread.getLooper());
    }

    public void startEventBus() {
        isEnabled = true;
    }

    public void stopEventBus() {
        // Sticky events are cleared on stop, so subscribers registering later don't receive events
        // posted before the stop.
        eventBus.removeAllStickyEvents();
        isEnabled = false;
    }

    public void setEventBus(EventBus eventBus) {
        isEnabled = true;
        this.eventBus = eventBus;
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public void cancelEventDelivery(Object subscriber) {
        eventBus.cancelEventDelivery(subscriber);
    }

    public void post(Object event) {
        if (!isEnabled) {
            return;
        }

        Logger.verbose("EventBus", "Notifying " + event.getClass().getSimpleName());

        eventBus.post(event);
    }

    public void postSticky(Object event) {
        if (!isEnabled) {
            return;
        }

        Logger.verbose("EventBus", "Notifying sticky" + event.getClass().getSimpleName());

        eventBus.postSticky(event);
    }

    public void postAsync(Object event) {
        if (!isEnabled) {
            return;
        }

        Logger.verbose("EventBus", "Notifying Async" + event.getClass().getSimpleName());
        // isEnabled is checked when the event is queued, not when it runs, so an event queued just
        // before stopEventBus is still delivered, on the handler thread.
        handler.post(() -> eventBus.post(event));
    }

    public void postStickyAsync(Object event) {
        if (!isEnabled) {
            return;
        }

        Logger.verbose("EventBus", "Notifying sticky Async" + event.getClass().getSimpleName());
        handler.post(() -> eventBus.postSticky(event));
    }
}
