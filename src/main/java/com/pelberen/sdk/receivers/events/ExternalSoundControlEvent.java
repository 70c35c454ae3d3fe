/*
 * Event holding an immutable Direction for an external sound control, PLUS, MINUS or TOGGLE, read
 * through getDirection.
 */
package com.pelberen.sdk.receivers.events;

public class ExternalSoundControlEvent {
    private final Direction direction;

    public ExternalSoundControlEvent(Direction direction){
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public enum Direction {
        PLUS,
        MINUS,
        TOGGLE
    }
}
