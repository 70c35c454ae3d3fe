/*
 * Keeps one lazily created EventBusWrapper per EventBusType and lets objects join or leave one,
 * several or all buses. Creation uses double-checked locking with copy-on-write: readers use the
 * volatile map without a lock, and a new bus is added by publishing a fresh copy of the map, so
 * readers never see a map mid-change.
 */
package com.pelberen.sdk.utils;

import com.pelberen.sdk.models.EventBusType;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SdkEventBusProvider {

    static volatile HashMap<EventBusType, EventBusWrapper> eventBusWrapperMap = new HashMap<>();


    public static void registerAll (Object objtRegister) {
        for (EventBusType type : EventBusType.values()) {
            get(type).register(objtRegister);
        }
    }


    /**
     * Swallows every exception, so this can run for an object never registered on some bus; it
     * still creates any bus not yet made.
     */
    public static void unregisterAll (Object objtRegister) {
        for (EventBusType type : EventBusType.values()) {
            try {
                get(type).unregister(objtRegister);
            } catch (Exception e) {

            }
        }
    }

    public static void register (Object objtRegister, EventBusType... types) {
        for (EventBusType type : types) {
            get(type).register(objtRegister);
        }
    }


    public static void unregister (Object objtRegister, EventBusType... types) {
        for (EventBusType type : types) {
            try {
                get(type).unregister(objtRegister);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads the map directly instead of calling get, so only buses already created are stopped and
     * none is made just to be stopped.
     */
    public static void stopAllEventBuses () {
        for (EventBusType type : EventBusType.values()) {
            if (eventBusWrapperMap.containsKey(type)) {
                eventBusWrapperMap.get(type).stopEventBus();
            }
        }
    }

    public static EventBusWrapper get () {
        return get(EventBusType.GENERAL);
    }

    public static EventBusWrapper get(EventBusType type) {

        EventBusWrapper result;
        result = eventBusWrapperMap.get(type);

        if (result != null) return result;

        synchronized(SdkEventBusProvider.class) {
            result = eventBusWrapperMap.get(type);
            if(result == null) {

                EventBus eventBus = EventBus.builder().throwSubscriberException(false).build();
                result = new EventBusWrapper();
                result.setEventBus(eventBus);

                HashMap<EventBusType, EventBusWrapper> copy = new HashMap<>(eventBusWrapperMap);
                copy.put(type, result);
                eventBusWrapperMap = copy;
            }
        }

        return result;
    }
}
