/*
 * Lets list items ask whether selection mode is on and which items, keyed by string, are checked.
 */
package com.vellerex.italk.gui.views.listeners;

import java.util.HashSet;

public interface CheckModeListener {

    boolean isCheckMode();
    HashSet<String> getCheckedItems();

}
