/*
 * Maps the inflated dialog_display_mode tree into an array of slots, passes those slots up to the
 * parent constructor, and tints the three radio buttons whenever a rebind runs. The methods share
 * mDirtyFlags under the same lock: invalidateAll sets bit 0x1 and requests a rebind,
 * hasPendingBindings reports any nonzero value, and executeBindings copies the flags, clears them,
 * and then applies the tints. The layout has no variables and no observed fields, so invalidation
 * is the only thing that causes work. The constructor ends with invalidateAll, so the first
 * executeBindings finds bit 0x1 set.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Checked radio buttons take the theme primary colour, unchecked ones gray.
 */
public class DialogDisplayModeBindingImpl extends DialogDisplayModeBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 4 and up. Slots 0 to 3 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // The radio group has an id but no binding expression, so mapping its id to slot 4 is what
        // lets the constructor read it from bindings[4].
        sViewsWithIds.put(R.id.radioGroup_display_mode_state, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts at -1, with every bit set, so the binding reports pending work even before the
     * constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public DialogDisplayModeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the slot count: the root in slot 0, the three tagged radio buttons in slots 1 to 3,
        // and the radio group in slot 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogDisplayModeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots do not follow field order: light mode is slot 1, dark mode slot 2, and system
        // default slot 3. The casts therefore pass bindings[2] as dark and bindings[1] as light.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The binding tags were needed only while mapBindings located these views, and they are
        // cleared once the views are held in fields.
        this.mboundView0.setTag(null);
        this.radioButtonDarkMode.setTag(null);
        this.radioButtonLightMode.setTag(null);
        this.radioButtonSystemDefault.setTag(null);
        // Stores this binding on the root view, so a later bind on the same root can find it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The value is assigned, not ORed, and that works because 0x1 is the only flag this
            // binding uses.
            mDirtyFlags = 0x1L;
        }
        // This schedules executeBindings and does not run it inline.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reading under the lock matches the copy-and-clear in executeBindings, so a clear
            // that is in progress is not half-seen.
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
        // No observed fields exist, so no change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means an invalidateAll that arrives while the
            // tints are being applied sets the flag again and triggers another pass, and is not
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The gray comes from wb_bg_gray and is resolved through the button itself. The
            // primary colour is looked up again from the root context on every pass rather than
            // kept here.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonLightMode, getColorFromResource(this.radioButtonLightMode, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonDarkMode, getColorFromResource(this.radioButtonDarkMode, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonSystemDefault, getColorFromResource(this.radioButtonSystemDefault, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
