/*
 * Section header row for global search results, holding only a title and typed as header.
 */
package com.vellerex.italk.gui.models;

public class UIGlobalSearchHeaderModel extends UIGlobalSearchModel {

    private String title;

    public UIGlobalSearchHeaderModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public GlobalSearchViewType getType() {
        return GlobalSearchViewType.header;
    }

}
