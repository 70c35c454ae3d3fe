/*
 * Concrete binding for fragment_preferences that locates every view of the layout, hands the views
 * to FragmentPreferencesBinding and applies theme colors to them. Construction fills a 25-slot
 * array from the view tree, passes the typed slots to the superclass, then requests the first
 * rebind. Rebinding is driven by mDirtyFlags, which is guarded by synchronized(this).
 * invalidateAll sets the single bit, and executeBindings takes and clears it before tinting five
 * image views and coloring the switch. No variables or observable fields feed the bindings, so
 * colors change only when the binding is invalidated again.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;

public class FragmentPreferencesBindingImpl extends FragmentPreferencesBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view resource ids to their slots, 8 to 24, in the bindings array. Slots 0 to 7 are
     * absent here; they hold the views whose tags the constructor clears after mapping.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayoutDefaultHomePage, 8);
        sViewsWithIds.put(R.id.textViewDefaultHomePage, 9);
        sViewsWithIds.put(R.id.textViewDefaultHomePageValue, 10);
        sViewsWithIds.put(R.id.relativeLayoutDefaultGroup, 11);
        sViewsWithIds.put(R.id.textViewDefaultGroup, 12);
        sViewsWithIds.put(R.id.textViewDefaultGroupValue, 13);
        sViewsWithIds.put(R.id.imageViewSelectDefaultGroup, 14);
        sViewsWithIds.put(R.id.relativeLayout7secondsWindow, 15);
        sViewsWithIds.put(R.id.textView7secondsWindow, 16);
        sViewsWithIds.put(R.id.relativeLayoutFocusMode, 17);
        sViewsWithIds.put(R.id.textViewFocusMode, 18);
        sViewsWithIds.put(R.id.textViewFocusModeValue, 19);
        sViewsWithIds.put(R.id.imageViewSelectFocusMode, 20);
        sViewsWithIds.put(R.id.viewSeparatorLocationPart, 21);
        sViewsWithIds.put(R.id.relativeLayoutLocationPart, 22);
        sViewsWithIds.put(R.id.textViewLocation, 23);
        sViewsWithIds.put(R.id.textViewLocationValue, 24);
    }
        // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentPreferencesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the array size: the highest slot used is 24, so slots 0 through 24 are needed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private FragmentPreferencesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks the slot that fits the superclass parameter at that position. For
        // example, the first ImageView argument, imageView7secondsWindow, is slot 4, and
        // scrollView is slot 0. A wrong index fails the cast or silently binds another view.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.ScrollView) bindings[0]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.view.View) bindings[21]
            );
        // Tags of the slot 0 to 7 views are reset to null once mapping has found them.
        this.imageView7secondsWindow.setTag(null);
        this.imageViewDefaultGroup.setTag(null);
        this.imageViewDefaultHomePage.setTag(null);
        this.imageViewFocusMode.setTag(null);
        this.imageViewLocation.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.scrollView.setTag(null);
        this.switch7secondsWindow.setTag(null);
        // Attaches this binding to the root view's tag.
        setRootTag(root);
        // Marks the binding dirty and schedules the first pass of executeBindings, so the colors
        // appear without any caller action.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Overwrites rather than ORs the flags; 0x1 is the only bit executeBindings tests.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any flag bit is still set, that is, after invalidateAll and
     * before executeBindings clears it.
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No observable fields are registered, which matches the count of 0 passed to the superclass,
     * so no field change ever triggers a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and cleared under the lock. An invalidateAll that arrives
        // after this point sets the bit again and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The primary color is read from the root's context on every pass, so a rebind after a
            // theme change picks up the new value.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageView7secondsWindow, ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewDefaultGroup, ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewDefaultHomePage, ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewFocusMode, ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewLocation, ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            // The switch gets two colors: one resolved from the wb_bg_menu_item resource through
            // the switch itself, and the theme's primary color.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switch7secondsWindow, getColorFromResource(this.switch7secondsWindow, R.color.wb_bg_menu_item), ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
