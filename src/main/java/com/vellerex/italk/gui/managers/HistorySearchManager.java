/*
 * Passes search-history reads and writes through to the bound service, and does nothing while no
 * service is bound.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.service.models.HistorySearchItem;

import java.util.ArrayList;

public class HistorySearchManager {
    ServiceConnectionManager serviceConnectionManager;

    public ArrayList<HistorySearchItem> getHistorySearchArrayList() {

        // Returns null rather than an empty list when no service is bound, so callers must check
        // for null.
        if(serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getHistorySearchArrayList();
    }

    public void addOrUpdateSearchItem(HistorySearchItem historySearchItem) {
        // A null item is ignored in the same way as a missing service.
        if(historySearchItem == null || serviceConnectionManager.getBoundService() == null)
            return;

        serviceConnectionManager.getBoundService().addOrUpdateSearchItem(historySearchItem);
    }
}
