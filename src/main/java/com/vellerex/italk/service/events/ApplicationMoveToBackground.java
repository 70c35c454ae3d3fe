/*
 * Event value that carries whether the application has moved to the background.
 */
package com.vellerex.italk.service.events;

public class ApplicationMoveToBackground {

    public final boolean onBackground;

    public ApplicationMoveToBackground(boolean onBackground )
    {
        this.onBackground = onBackground;
    }
}
