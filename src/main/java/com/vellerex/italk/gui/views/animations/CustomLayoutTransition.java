package com.vellerex.italk.gui.views.animations;

import android.animation.LayoutTransition;

/**
 * layout transition with no start delay for appearing and disappearing views.
 */
public class CustomLayoutTransition extends LayoutTransition {

    /**
     * Only appearing and disappearing views are changed; change animations keep the
     * LayoutTransition default delays and durations.
     */
    public CustomLayoutTransition(long duration){
        setStartDelay(APPEARING, 0);
        setStartDelay(DISAPPEARING, 0);

        setDuration(APPEARING, duration);
        setDuration(DISAPPEARING, duration);
    }
}
