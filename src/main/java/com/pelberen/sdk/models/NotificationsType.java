/*
 * Notification delivery settings, each with an int code and a label, plus two fixed sets that
 * group which settings enable OS notifications and which enable in-app ones.
 */
package com.pelberen.sdk.models;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum NotificationsType {
    NONE(-1, "no notifications"),
    ALL(0, "All notifications"),
    IN_APP_ONLY(2,"In app only"),
    OS_ONLY(4, "OS only");

    private int value;
    private String name;

    NotificationsType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public int get() { return value; }

    public String getName() { return name; }

    /**
     * The codes are -1, 0, 2 and 4, so 1 or 3 gives null.
     */
    public static NotificationsType fromValue(int value){
        for (NotificationsType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * ALL appears in both sets, so it enables both channels, while NONE is in neither. Both sets
     * are wrapped as unmodifiable, so callers can test membership but cannot edit them.
     */
    public static final Set<NotificationsType> ENABLED_OS_NOTIFICATIONS_TYPES =
            Collections.unmodifiableSet(EnumSet.of(ALL, OS_ONLY));
    public static final Set<NotificationsType> ENABLED_IN_APP_NOTIFICATIONS_TYPES =
            Collections.unmodifiableSet(EnumSet.of(ALL, IN_APP_ONLY));

}
