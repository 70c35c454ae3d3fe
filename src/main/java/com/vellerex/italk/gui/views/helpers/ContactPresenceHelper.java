/*
 * Maps a contact's presence to the string, color and drawable resources that display it.
 */
package com.vellerex.italk.gui.views.helpers;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;

public class ContactPresenceHelper {

    public static int getContactPresenceTextResId(Presence presence) {
        // A null or disconnected presence, or a connected mode not listed, falls through to the
        // offline text.
        if (presence != null && presence.isConnected()){
            switch (presence.getPresenceMode()){
                case available:
                    return R.string.online;
                case emergency:
                    return R.string.emergency;
                case away:
                    return R.string.away;
                case standby:
                    return R.string.standby;
                case dnd:
                    return R.string.do_not_disturb;
            }
        }

        return R.string.offline;
    }

    public static int getContactColorResId(Presence presence){
        // dnd is not listed, so a connected dnd contact shares presence_do_not_disturb with null
        // and disconnected presences; standby shares the connected color.
        if (presence != null && presence.isConnected()){
            switch (presence.getPresenceMode()){
                case available:
                case standby:
                    return R.color.presence_connected;
                case emergency:
                    return R.color.app_emergency;
                case away:
                    return R.color.presence_away;
            }
        }

        return R.color.presence_do_not_disturb;
    }

    /**
     * Uses the mode alone and ignores the connection. The mode must be non-null, because a switch
     * on a null enum throws, and an unlisted mode returns -1, which is not a valid resource id.
     */
    public static int getContactImageResId(PresenceMode presenceMode){
        switch (presenceMode) {
            case available:
                return R.drawable.contact_connected_icon;
            case emergency:
                return R.drawable.sos_contact;
            case away:
                return R.drawable.contact_away_icon;
            case standby:
                return R.drawable.contact_presence_busy;
            case dnd:
                return R.drawable.contact_donotdisturbe_icon;
        }

        return -1;
    }
}
