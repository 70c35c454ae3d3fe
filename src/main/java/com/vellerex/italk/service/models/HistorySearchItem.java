/*
 * One search history entry: the searched text and the date of the search, both nullable and
 * mutable; the no-argument constructor lets a reader fill fields through setters.
 */
package com.vellerex.italk.service.models;

import java.util.Date;

public class HistorySearchItem {

    private String historySearch;
    private Date date;

    public HistorySearchItem(String historySearch, Date date) {
        this.historySearch = historySearch;
        this.date = date;
    }

    public HistorySearchItem(){

    }

    public Date getDate() {
        return date;
    }

    public String getHistorySearch() {
        return historySearch;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setHistorySearch(String historySearch) {
        this.historySearch = historySearch;
    }
}
