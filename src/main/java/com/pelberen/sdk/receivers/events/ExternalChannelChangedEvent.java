/*
 * Event holding an immutable Direction, NEXT or PREV, for an external channel change, read through
 * getDirection.
 */
package com.pelberen.sdk.receivers.events;

public class ExternalChannelChangedEvent {
    private final Direction direction;

    public ExternalChannelChangedEvent(Direction direction){
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public enum Direction {
        NEXT,
        PREV
    }
}
