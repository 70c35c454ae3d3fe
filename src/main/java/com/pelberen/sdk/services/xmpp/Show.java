package com.pelberen.sdk.services.xmpp;

import java.util.Locale;

public
/**
 * The status of the Xmpp user.
 */
enum Show {
    available, unavailable,dnd,away,offline;


    public static Show fromString(String str)
    {
        // Locale.US keeps casing independent of the device locale; unknown text throws
        // IllegalArgumentException.
        return Enum.valueOf(Show.class,str.toLowerCase(Locale.US));
    }


}
