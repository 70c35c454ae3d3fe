/*
 * Contract for lists that support a search session and filtering by text.
 */
package com.vellerex.italk.gui.models;

public interface ISearchable {

    void filterList(String searchText);

    void beginSearch();
    void endSearch();
}
