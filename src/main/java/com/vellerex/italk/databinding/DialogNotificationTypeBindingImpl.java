/*
 * Colours the four radio buttons of the notification-type dialog once the binding is built. The
 * public constructor maps the view tree into seven slots and passes six of them to the superclass
 * in its parameter order. It then clears the tags on the root and the radio buttons and calls
 * invalidateAll to set dirty bit 0 and request a rebind. executeBindings takes and clears the
 * dirty bits under the object lock. When bit 0 is set, it hands each radio button a gray resource
 * colour and the theme primary colour through the custom adapter.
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
public class DialogNotificationTypeBindingImpl extends DialogNotificationTypeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 5 and up. Slots 0 to 4 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.textViewHeader, 5);
        sViewsWithIds.put(R.id.radioGroup_notification_type, 6);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Begins with all bits set, so a pending rebind is reported from the start.
     */
    private long mDirtyFlags = -1L;

    public DialogNotificationTypeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slots: 0 is the root, 1 to 4 the radio buttons, and 5 and 6 the header and group from
        // the id table, seven in all.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogNotificationTypeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The no-notification button is slot 1, in-app 2, OS 3 and all 4; the order of the casts
        // follows the superclass parameters instead.
        super(bindingComponent, root, 0
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioGroup) bindings[6]
            , (android.widget.TextView) bindings[5]
            );
        // A root that is not a LinearLayout would make this cast throw ClassCastException.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.radioButtonAllNotification.setTag(null);
        this.radioButtonInAppNotification.setTag(null);
        this.radioButtonNoNotification.setTag(null);
        this.radioButtonOsNotification.setTag(null);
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
            // Taking and zeroing the flags together keeps a concurrent invalidateAll from being
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The gray is resolved through each button's own context and the primary colour
            // through the root's; three trailing zeros pass straight to the adapter.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonNoNotification, getColorFromResource(this.radioButtonNoNotification, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonInAppNotification, getColorFromResource(this.radioButtonInAppNotification, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonOsNotification, getColorFromResource(this.radioButtonOsNotification, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonAllNotification, getColorFromResource(this.radioButtonAllNotification, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
