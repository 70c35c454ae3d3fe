/*
 * Base for rows in the global search list, holding a hierarchy value that starts as none and that
 * subclasses read and change through getHierarchy and setHierarchy. Both list-diff checks count
 * two models as the same item and the same content when the get() values of their hierarchies
 * match.
 */
package com.vellerex.italk.gui.models;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public abstract class UIGlobalSearchModel implements SortedListAdapter.ViewModel {

    private GlobalSearchHierarchyType globalSearchHierarchyType = GlobalSearchHierarchyType.none;

    public abstract GlobalSearchViewType getType();

    public GlobalSearchHierarchyType getHierarchy() {
        return globalSearchHierarchyType;
    }

    public void setHierarchy(GlobalSearchHierarchyType hierarchyType){
        this.globalSearchHierarchyType = hierarchyType;
    }

    @Override
    public <T> boolean isSameModelAs(T viewModel) {
        if (!(viewModel instanceof UIGlobalSearchModel)) {
            return false;
        } else {
            UIGlobalSearchModel globalSearchModel = (UIGlobalSearchModel) viewModel;
            // The get() results are compared, not the hierarchy objects, and the other side's
            // value comes through its getHierarchy, which a subclass may override.
            return globalSearchModel.getHierarchy().get() == this.globalSearchHierarchyType.get();

        }
    }

    @Override
    public <T> boolean isContentTheSameAs(T viewModel) {
        if (!(viewModel instanceof UIGlobalSearchModel)) {
            return false;
        } else {
            UIGlobalSearchModel globalSearchModel = (UIGlobalSearchModel) viewModel;
            return globalSearchModel.getHierarchy().get() == this.globalSearchHierarchyType.get() ;

        }
    }
}
