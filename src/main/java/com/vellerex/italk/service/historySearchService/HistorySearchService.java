/*
 * Keeps an in-memory list of the search history in step with the database: afterInject opens a
 * writable database once and loads the list, and each add reloads it from the table. context and
 * historySearchDbHelper must be assigned before afterInject runs.
 */
package com.vellerex.italk.service.historySearchService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.vellerex.italk.service.models.HistorySearchItem;

import java.util.ArrayList;

public class HistorySearchService {

    Context context;

    HistorySearchDbHelper historySearchDbHelper;

    private ArrayList<HistorySearchItem> historySearchArrayList;

    private SQLiteDatabase db;

    protected void afterInject() {
        db = historySearchDbHelper.getWritableDatabase();
        getHistorySearch();
    }

    public ArrayList<HistorySearchItem> getHistorySearchArrayList() {
        return historySearchArrayList;
    }

    public void addOrUpdateSearchItem(HistorySearchItem historySearchItem) {
        if (historySearchItem == null) {
            return;
        }

        historySearchDbHelper.addOrUpdateItem(db, historySearchItem);
        // Reloads so the cached list shows the trimmed, newest-first order.
        historySearchArrayList = historySearchDbHelper.getHistorySearch(db);
    }

    public void cleanHistorySearch() {

        historySearchDbHelper.removeAllItems(db);

        // The cached list is emptied in place rather than reloaded.
        if (historySearchArrayList != null) {
            historySearchArrayList.clear();
        }
    }


    private void getHistorySearch() {
        historySearchArrayList = historySearchDbHelper.getHistorySearch(db);
    }
}
