/*
 * Lazily creates one process-wide EventBusWrapper with double-checked locking. The bus is built
 * with throwSubscriberException(false), so exceptions thrown by subscribers are not rethrown to
 * the posting code.
 */
package com.vellerex.italk.service.utils;

import org.greenrobot.eventbus.EventBus;

public class ServiceEventBusProvider {
    volatile static EventBusWrapper eventBusWrapper;

    public static EventBusWrapper get() {
        if (eventBusWrapper == null) {
            synchronized (ServiceEventBusProvider.class) {
                if (eventBusWrapper == null) {
                    EventBus bus = EventBus.builder()
                            .throwSubscriberException(false)
                            .build();
                    EventBusWrapper wrapper = new EventBusWrapper();
                    wrapper.setEventBus(bus);
                    // The volatile field is assigned only after the wrapper has its bus and is
                    // enabled, so other threads never see a half-configured wrapper.
                    eventBusWrapper = wrapper;
                }
            }
        }
        return eventBusWrapper;
    }
}
