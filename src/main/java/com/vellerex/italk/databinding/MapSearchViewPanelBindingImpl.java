/*
 * Concrete binding for map_search_view_panel that finds its eight views once and, on each pass
 * that sees the dirty bit, tints the search button's background with the theme's primary color.
 * mapBindings fills an eight-slot array from sViewsWithIds and the view tags. The private
 * constructor hands those slots to MapSearchViewPanelBinding. A one-bit dirty flag guarded by
 * synchronized(this) connects invalidateAll to executeBindings.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class MapSearchViewPanelBindingImpl extends MapSearchViewPanelBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayoutSearchActions, 2);
        sViewsWithIds.put(R.id.textViewButtonSearch, 3);
        sViewsWithIds.put(R.id.imageViewSearch, 4);
        sViewsWithIds.put(R.id.imageViewCancelSearch, 5);
        sViewsWithIds.put(R.id.editTextSearch, 6);
        sViewsWithIds.put(R.id.imageViewBackButton, 7);
    }

    public MapSearchViewPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: 0 and 1 from tags plus 2 to 7 from the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private MapSearchViewPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.EditText) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clears the lookup tags on the two tagged views; buttonSearch is the one executeBindings
        // tints.
        this.buttonSearch.setTag(null);
        this.relativeLayoutRegisterPart.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 covers the single binding here, the buttonSearch tint.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: the local field count is 0 and nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so a later invalidateAll queues a fresh
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // background tint lists need API 21
        if ((dirtyFlags & 0x1L) != 0 && getBuildSdkInt() >= 21) {
                // Wraps the primary color of the root's context into a single-color
                // ColorStateList, so every state of buttonSearch gets the same tint.
                this.buttonSearch.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
