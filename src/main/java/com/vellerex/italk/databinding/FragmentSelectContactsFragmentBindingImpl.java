/*
 * Concrete binding for the select-contacts layout. mapBindings fills a ten-slot array, with the
 * root, the button strip and the share button taken from tags and the other seven views found by
 * id, and the constructor hands the slots to the superclass in parameter order. A single dirty bit
 * drives one pass that tints and colors the share button and paints the button strip, using the
 * theme primary color and the gray color resource.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerex.italk.R;

public class FragmentSelectContactsFragmentBindingImpl extends FragmentSelectContactsFragmentBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.linearLayoutHeader, 3);
        sViewsWithIds.put(R.id.imageViewBack, 4);
        sViewsWithIds.put(R.id.textViewHeader, 5);
        sViewsWithIds.put(R.id.searchViewPanel, 6);
        sViewsWithIds.put(R.id.contactsFragmentPlaceHolder, 7);
        sViewsWithIds.put(R.id.textViewContactsAmount, 8);
        sViewsWithIds.put(R.id.textViewContactsName, 9);
    }
    /**
     * Holds the root RelativeLayout from slot 0, because the superclass has no field for it.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentSelectContactsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // For example, the view with id searchViewPanel lands in slot 6 and is cast to
        // SearchViewPanel in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSelectContactsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order follows the superclass parameters: share 2, placeholder 7, back 4, header row
        // 3, buttons 1, search 6, amount 8, name 9, header text 5.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.vellerex.italk.gui.views.widgets.SearchViewPanel) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags on the three tag-located views once they have been mapped.
        this.buttonShare.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.relativeLayoutButtons.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with the one bit this class uses, then schedules a pass.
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
     * Returns true for any id without storing anything, because the pass reads no variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    /**
     * Reads and zeroes the flags under the lock, so an invalidation made during the pass triggers
     * another pass rather than being dropped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // Passes the primary color in two argument positions and the wb_bg_gray resource,
            // resolved through the button's own view, in the last one.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.buttonShare, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), (java.lang.Float) null, 0, getColorFromResource(this.buttonShare, R.color.wb_bg_gray));
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.buttonShare, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            // Converters.convertColorToDrawable turns the primary color into a ColorDrawable,
            // which then replaces the strip's background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.relativeLayoutButtons, androidx.databinding.adapters.Converters.convertColorToDrawable(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
