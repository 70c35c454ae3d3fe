/*
 * Builds the map search binding. It collects ten views into one array, hands seven of them to the
 * base class and keeps the root and two unnamed views for itself, then tints those two views'
 * backgrounds. Construction maps the views, clears their tags and calls invalidateAll, which sets
 * dirty bit 0x1 and requests a rebind. executeBindings snapshots and clears the flags under the
 * lock, and applies both tints when bit 0x1 is set. No variables or observable fields exist, so
 * invalidateAll is the only path to a dirty state in this class.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class FragmentMapSearchBindingImpl extends FragmentMapSearchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 2 hold the root and the two views found by binding tags, so the ids listed
        // here start at 3 and the array needs 10 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mapSearchViewPanel, 3);
        sViewsWithIds.put(R.id.searchOptionsContent, 4);
        sViewsWithIds.put(R.id.searchContacts, 5);
        sViewsWithIds.put(R.id.searchLocations, 6);
        sViewsWithIds.put(R.id.frameLayoutSearchContent, 7);
        sViewsWithIds.put(R.id.contactLocationsListFragmentHolder, 8);
        sViewsWithIds.put(R.id.mapSearchOptionsFragmentHolder, 9);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * These views are absent from the id map, so they are reached only through their binding tags
     * and are kept here for the tints.
     */
    @NonNull
    private final View mboundView1;
    @NonNull
    private final View mboundView2;
    // all bindings start out dirty
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMapSearchBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentMapSearchBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[9]
            , (com.vellerex.italk.gui.views.MapSearchViewPanel) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.view.View) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.view.View) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag executeBindings checks, so setting it alone is enough
                // to redo every tint.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
        }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // Both views pass the medium background color from resources as the first color
                // and the theme's primary color as the fourth argument. The other arguments are
                // zero or null.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.mboundView1, getColorFromResource(this.mboundView1, R.color.wb_bg_medium), 0, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), (java.lang.Float) null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.mboundView2, getColorFromResource(this.mboundView2, R.color.wb_bg_medium), 0, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), (java.lang.Float) null, 0, 0);
        }
    }
}
