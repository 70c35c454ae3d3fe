/*
 * Concrete binding for main_tab_header. Its two slots are the root RelativeLayout and the icon.
 * Its only work is the icon tint, applied on a pass after the dirty flag is set.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * The tab icon is gray and takes the theme primary colour while its tab is selected.
 */
public class MainTabHeaderBindingImpl extends MainTabHeaderBinding {

    /**
     * The layout includes no other layout, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Every view here is found by its binding tag.
        sViewsWithIds = new SparseIntArray();
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Starts fully dirty; invalidateAll afterwards sets only bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public MainTabHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root RelativeLayout, 1 is the icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private MainTabHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            );
        // Clears the tag that mapBindings used to find the icon.
        this.imageViewIcon.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings, which applies the tint.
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

    /**
     * The layout declares no variables, so every id is accepted and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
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
        // Bit 0x1 is the only flag, so the tint is applied after each full invalidation and
        // skipped on passes with nothing dirty.
        if ((dirtyFlags & 0x1L) != 0) {
            // The primary colour is read from the root's context on each such pass, so an
            // invalidateAll after a theme change picks up the new colour.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewIcon, getColorFromResource(this.imageViewIcon, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
        }
    }
}
