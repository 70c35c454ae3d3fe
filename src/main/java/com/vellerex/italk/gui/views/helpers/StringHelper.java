package com.vellerex.italk.gui.views.helpers;

import com.pelberen.sdk.utils.AlphanumComparator;

import java.util.Locale;

public class StringHelper {

    /**
     * Natural order, in which runs of digits compare by their numeric value, so "Unit 2" comes
     * before "Unit 10". The comparison is case sensitive.
     */
    public static int NaturalStringCompare(String first, String second) {
        return new AlphanumComparator().compare(first, second);
    }

    /**
     * Minutes and seconds, with hours only from one hour on. For example 65 gives "01:05" and
     * 3725 gives "1:02:05".
     */
    public static String convertSecondsToString(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int remainingSeconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, remainingSeconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, remainingSeconds);
    }
}
