/*
 * Asks the host to load more global search results of one hierarchy type.
 */
package com.vellerex.italk.gui.views.listeners;

import com.vellerex.italk.gui.models.GlobalSearchHierarchyType;

public interface PresentableLoadMoreClickListener {

    void onLoadMore(GlobalSearchHierarchyType type);

}
