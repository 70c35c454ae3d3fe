/*
 * Concrete binding for the search-options layout. mapBindings fills a five-slot array, with slots
 * 0 to 2 coming from view tags and slots 3 and 4 found by id, and the constructor passes them on
 * in superclass order. One dirty bit drives a single pass that styles both radio buttons with
 * identical background-tint and text-color arguments, built from the white color resource and the
 * theme primary color.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerex.italk.R;

public class FragmentSearchOptionsBindingImpl extends FragmentSearchOptionsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the group and the placeholder are found by id. Each slot must stay below 5, the
        // array size given to mapBindings.
        sViewsWithIds.put(R.id.radioGroupSearchOptions, 3);
        sViewsWithIds.put(R.id.placeholderSearchOptions, 4);
    }
    /**
     * Holds the root RelativeLayout from slot 0, because the superclass has no field for it.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentSearchOptionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // For example, radioGroupSearchOptions maps to slot 3, which becomes the fourth view
        // argument of the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentSearchOptionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows the superclass parameters: placeholder 4, category 2, history 1,
        // group 3. A wrong index fails the cast or swaps the two buttons.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioGroup) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tags on the three tag-located views after mapping.
        this.mboundView0.setTag(null);
        this.radioButtonCategory.setTag(null);
        this.radioButtonHistory.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the only dirty bit under the lock, then schedules a pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true until executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts any id and keeps nothing, because the pass reads no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    /**
     * Snapshots and clears the flags under the lock, so an invalidation that arrives mid-pass
     * triggers a further pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // getColorFromResource resolves wb_bg_white through each button's own view. Both
            // buttons receive the same argument lists, so they stay styled alike.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonCategory, getColorFromResource(this.radioButtonCategory, R.color.wb_bg_white), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.radioButtonCategory, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), getColorFromResource(this.radioButtonCategory, R.color.wb_bg_white), 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonHistory, getColorFromResource(this.radioButtonHistory, R.color.wb_bg_white), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.radioButtonHistory, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), getColorFromResource(this.radioButtonHistory, R.color.wb_bg_white), 0, 0);
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
