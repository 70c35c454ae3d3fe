/*
 * Adds a custom drawable state to a button that reflects a Presence value, so a state-list
 * background can pick a look for each presence mode. The state is worked out whenever Android
 * rebuilds the button's drawable state.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.presence.Presence;

public class UserPresenceButton extends Button{

    /**
     * Each array holds one custom state attribute, merged into the drawable state by
     * onCreateDrawableState.
     */
    protected static int[] STATE_NONE = {R.attr.user_presence_none};
    protected static int[] STATE_CONNECT = {R.attr.user_presence_connect};
    protected static int[] STATE_EMERGENCY = {R.attr.user_presence_emergency};
    protected static int[] STATE_STANDBY = {R.attr.user_presence_standby};
    protected static int[] STATE_AWAY = {R.attr.user_presence_away};
    protected static int[] STATE_DoNotDISTURB = {R.attr.user_presence_doNotDisturb};
    protected static int[] STATE_BUSY = {R.attr.user_presence_busy};
    protected static int[] STATE_DISCONNECTED = {R.attr.user_presence_disconnected};

    /**
     * Starts as a new Presence, and setPresence may replace it with null.
     */
    private Presence presence = new Presence();

    public UserPresenceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Presence getPresence() {
        return presence;
    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // With no presence, the button gets only the standard states.
        if (presence == null){
            return super.onCreateDrawableState(extraSpace);
        }

        // One extra slot is reserved so that mergeDrawableStates has room for the single presence
        // attribute.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        //Check is disconnected
        if (!presence.isConnected()){
            // A disconnected presence always maps to the none state, whatever its mode.
            mergeDrawableStates(drawableState, STATE_NONE);
            return drawableState;
        }

        // Get the presence mode
        switch (presence.getPresenceMode()){
            case available: mergeDrawableStates(drawableState, STATE_CONNECT);
                return drawableState;
            case emergency: mergeDrawableStates(drawableState, STATE_EMERGENCY);
                return drawableState;
            case standby: mergeDrawableStates(drawableState, STATE_STANDBY);
                return drawableState;
            case away: mergeDrawableStates(drawableState, STATE_AWAY);
                return drawableState;
            case dnd: mergeDrawableStates(drawableState, STATE_DoNotDISTURB);
                return drawableState;
            // Any other mode returns a freshly built standard state array, so no presence
            // attribute is added.
            default:
                return super.onCreateDrawableState(extraSpace);
        }
    }
}
