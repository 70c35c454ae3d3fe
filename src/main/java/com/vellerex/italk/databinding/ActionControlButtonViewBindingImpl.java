/*
 * Concrete binding for the action control button layout. It collects the layout's views into a
 * slot array, passes them to the parent class, and applies theme colors when bindings run.
 * mDirtyFlags is the state shared by invalidateAll, hasPendingBindings and executeBindings, and
 * every access happens while synchronized on the binding. The constructor marks the binding dirty,
 * so the first executeBindings tints the button image, the indicator and the active circle with
 * the theme's primary color.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class ActionControlButtonViewBindingImpl extends ActionControlButtonViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 5 to 7 of the array that mapBindings fills. Slots 0 to 4 are the
     * tagged views that the constructor casts and then untags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.relativeLayoutBadgeCounter, 5);
        sViewsWithIds.put(R.id.viewActiveCircleBorder, 6);
        sViewsWithIds.put(R.id.textViewBadgeCounter, 7);
    }
    /**
     * Starts with every bit set, but only bit 0x1 is ever tested, and the constructor resets the
     * flags to that bit through invalidateAll.
     */
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * Takes an array of root views. The first becomes the binding's root, and mapBindings fills
     * eight slots from all of them.
     */
    public ActionControlButtonViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActionControlButtonViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Slot order must match the parent constructor's parameters. For example, slot 4 is
        // MenuIconImage and slot 7 is textViewBadgeCounter.
        super(bindingComponent, root[0], 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.view.View) bindings[3]
            );
        // Clears the tags that identified these views while mapBindings located them.
        this.HorizontalControlButtonImage.setTag(null);
        this.MenuIconImage.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.viewActiveCircle.setTag(null);
        this.viewIndicator.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so the theme tints are applied once
        // pending bindings run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means executeBindings still has work to do.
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
        // No observable fields are tracked, so a field change never marks this binding dirty.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so an invalidateAll that arrives during
        // this run sets them again for a later rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // Both calls go through the custom adapter, each with a color resource and the theme
            // primary color read from the root's context. The indicator call also passes
            // transparent colors and 0.7f.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.HorizontalControlButtonImage, getColorFromResource(HorizontalControlButtonImage, R.color.wb_bg_dark),com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.viewIndicator, getColorFromResource(viewIndicator, R.color.wb_bg_medium),android.graphics.Color.TRANSPARENT,com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()),0.7f,android.graphics.Color.TRANSPARENT,android.graphics.Color.TRANSPARENT);
            // setBackgroundTintList exists only from API 21, so older devices skip the circle
            // tint.
            if (getBuildSdkInt() >= 21) {
                this.viewActiveCircle.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
        }
    }

}
