/*
 * Search-list row for the load-more entry of one hierarchy, with a flag for whether loading is in
 * progress. It keeps its own hierarchy field and overrides the getter and setter, so the
 * base-class field stays at none for this type. Two rows are the same item when their hierarchy
 * get() values match, and the same content only when the loading flag matches as well.
 */
package com.vellerex.italk.gui.models;

public class UIGlobalSearchMoreModel extends UIGlobalSearchModel {

    private GlobalSearchHierarchyType globalSearchHierarchyType;
    private boolean isLoading;

    public UIGlobalSearchMoreModel(GlobalSearchHierarchyType hierarchyType,boolean isLoading) {
        this.globalSearchHierarchyType = hierarchyType;
        this.isLoading = isLoading;
    }

    public GlobalSearchHierarchyType getHierarchy(){
        return this.globalSearchHierarchyType;

    }

    public void setHierarchy(GlobalSearchHierarchyType hierarchy){
        this.globalSearchHierarchyType = hierarchy;
    }

    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public GlobalSearchViewType getType() {
        return GlobalSearchViewType.loadMore;
    }

    @Override
    public <T> boolean isSameModelAs(T o) {
        if (!(o instanceof UIGlobalSearchMoreModel)) {
            return false;

        } else {
            UIGlobalSearchMoreModel uiGlobalSearchMoreModel = (UIGlobalSearchMoreModel) o;
            return uiGlobalSearchMoreModel.getHierarchy().get() == globalSearchHierarchyType.get();

        }
    }

    @Override
    public <T> boolean isContentTheSameAs(T o) {
        if (!(o instanceof UIGlobalSearchMoreModel)) {
            return false;

        } else {
            UIGlobalSearchMoreModel uiGlobalSearchMoreModel = (UIGlobalSearchMoreModel) o;
            // Including isLoading means a switch from false to true under the same hierarchy
            // counts as changed content of the same item, not as a new item.
            return (uiGlobalSearchMoreModel.getHierarchy().get() == globalSearchHierarchyType.get()) && isLoading == uiGlobalSearchMoreModel.isLoading;

        }
    }
}
