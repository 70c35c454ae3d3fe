/*
 * Builds the map-type-and-filters binding and colors its controls from the theme. The constructor
 * maps eleven views into an array, passes ten to the base class, keeps the root, clears the
 * binding tags on the views it found that way, and calls invalidateAll. That call sets dirty bit
 * 0x1 and requests a rebind. executeBindings then takes and clears the flags under the lock and,
 * when the bit is set, applies theme colors to the two icons, the two radio buttons and the two
 * switches. No variables or observable fields exist, so invalidateAll is the only trigger here.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class FragmentMapTypeAndFiltersBindingImpl extends FragmentMapTypeAndFiltersBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 6 hold the root and the six colored views (the radio buttons at 1 and 2, the
        // camera icon and switch at 3 and 4, the users icon and switch at 5 and 6), so ids listed
        // here start at 7 and the array needs 11 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.radioGroupMapTypeOptions, 7);
        sViewsWithIds.put(R.id.mapFiltersContainer, 8);
        sViewsWithIds.put(R.id.relativeLayoutCamerasPart, 9);
        sViewsWithIds.put(R.id.relativeLayoutUsersPart, 10);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // all bindings start out dirty
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentMapTypeAndFiltersBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMapTypeAndFiltersBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioGroup) bindings[7]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[10]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            );
        // These views were located by their binding tags; clearing the tags leaves each view's tag
        // property empty for other code.
        this.imageViewCamera.setTag(null);
        this.imageViewUsers.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.radioButtonMap.setTag(null);
        this.radioButtonSatellite.setTag(null);
        this.switchFilterCameras.setTag(null);
        this.switchFilterUsers.setTag(null);
        setRootTag(root);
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

                // Both icons take the theme's primary color with zero as the last argument, the
                // same call the legal-aspects binding uses for its image view.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewCamera, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewUsers, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
                // Each radio button passes white from resources and then the primary color as the
                // first two colors of setBackgroundTint. setTextColor takes the same two colors in
                // the reverse order.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonMap, getColorFromResource(this.radioButtonMap, R.color.wb_bg_white), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.radioButtonMap, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), getColorFromResource(this.radioButtonMap, R.color.wb_bg_white), 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonSatellite, getColorFromResource(this.radioButtonSatellite, R.color.wb_bg_white), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.radioButtonSatellite, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), getColorFromResource(this.radioButtonSatellite, R.color.wb_bg_white), 0, 0);
                // Each switch passes gray from resources first and the theme's primary color
                // second.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchFilterCameras, getColorFromResource(this.switchFilterCameras, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchFilterUsers, getColorFromResource(this.switchFilterUsers, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
        }
    }
}
