/*
 * Wraps an EventBus so that all posting can be switched off and on, and adds async variants that
 * hand posting to one private background thread. setEventBus must be called before any method that
 * touches eventBus; it also enables posting. Registration, unregistration and cancellation pass
 * straight through and ignore the enabled flag. stopEventBus drops the sticky events and then
 * disables posting.
 */
package com.vellerex.italk.service.utils;

import android.os.Handler;
import android.os.HandlerThread;

import org.greenrobot.eventbus.EventBus;

public class EventBusWrapper {
    private EventBus eventBus;
    /**
     * False until startEventBus or setEventBus runs, so posts before then are discarded.
     */
    private boolean isEnabled;
    private HandlerThread t = new HandlerThread("EventBusWrapper Async");
    private Handler h;

    public EventBusWrapper() {
        t.start();
        // The handler is bound to the background thread's looper, so async posts run there one at
        // a time, in the order they were queued.
        h = new Handler(t.getLooper());
    }

    public void startEventBus() {
        isEnabled = true;
    }

    public void stopEventBus() {
        // Sticky events are removed first so subscribers registering after a stop do not receive
        // stale ones.
        clearEvents();
        isEnabled = false;
    }

    public void setEventBus(EventBus eventBus) {
        isEnabled = true;
        this.eventBus = eventBus;
    }

    public void clearEvents() {
        eventBus.removeAllStickyEvents();
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return eventBus.isRegistered(subscriber);
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public void cancelEventDelivery(Object event) {
        eventBus.cancelEventDelivery(event);
    }

    public void post(Object event) {
        if (!isEnabled) {
            return;
        }

        eventBus.post(event);
    }

    public void postSticky(Object event) {
        if (!isEnabled) {
            return;
        }

        eventBus.postSticky(event);
    }

    public void postAsync(Object event) {
        if (!isEnabled) {
            return;
        }

        // The enabled flag is checked when the event is queued, not when it runs, so an event
        // queued just before stopEventBus is still delivered.
        h.post(() -> eventBus.post(event));

    }

    public void postStickyAsync(Object event) {
        if (!isEnabled) {
            return;
        }

        h.post(() -> eventBus.postSticky(event));
    }
}
