/*
 * Maps the notifications settings layout into typed view fields and paints its themed controls.
 * The public constructor has mapBindings fill an 18-entry array: the root at slot 0, the tagged
 * views at 1 to 5 and the id-only views at 6 to 17. The private constructor casts those entries
 * into the superclass's field order. It ends with invalidateAll, which sets one dirty bit and asks
 * for a rebind, and executeBindings later clears that bit and applies the colours. The dirty word
 * is the only mutable state, and it is read and written under the instance lock.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Applies the theme primary colour to the three row icons and the two switches. Nothing is
 * observed, so the colours change only on invalidateAll.
 */
public class FragmentNotificationsSettingsBindingImpl extends FragmentNotificationsSettingsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 6 and up. Slots 0 to 5 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // Each slot here must match the index the private constructor casts. For example,
        // textViewBatteryIndication is put at 17 and read back from bindings[17] as the ninth view
        // argument.
        sViewsWithIds.put(R.id.constraintLayoutChatNotification, 6);
        sViewsWithIds.put(R.id.textViewChatNotification, 7);
        sViewsWithIds.put(R.id.textViewChatValue, 8);
        sViewsWithIds.put(R.id.constraintLayoutPttPtvNotification, 9);
        sViewsWithIds.put(R.id.textViewPttPtvNotification, 10);
        sViewsWithIds.put(R.id.textViewPttPtvValue, 11);
        sViewsWithIds.put(R.id.constraintLayoutIncomingPttIndication, 12);
        sViewsWithIds.put(R.id.textViewIncomingPttNotification, 13);
        sViewsWithIds.put(R.id.textViewIncomingPttIndicationValue, 14);
        sViewsWithIds.put(R.id.viewSeparator, 15);
        sViewsWithIds.put(R.id.textViewVoiceIndication, 16);
        sViewsWithIds.put(R.id.textViewBatteryIndication, 17);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with all bits set, so the first executeBindings runs every binding.
     */
    private long mDirtyFlags = -1L;

    public FragmentNotificationsSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 18 is one more than the highest slot, 17, so every mapped view has a place in the
        // array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentNotificationsSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which fits onFieldChange always returning
        // false. The arguments follow the superclass's field order, not slot order, so the first
        // one comes from slot 6.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[16]
            , (android.view.View) bindings[15]
            );
        // Clearing the tags removes the binding markers that mapBindings read. Only views in slots
        // 0 to 5 had such markers.
        this.imageViewChatNotification.setTag(null);
        this.imageViewIncomingPttNotification.setTag(null);
        this.imageViewPttPtvNotification.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.switchBatteryIndication.setTag(null);
        this.switchNetworkVoiceIndication.setTag(null);
        // Stores this binding on the root so that a later lookup on the same view finds it.
        setRootTag(root);
        // Runs last, so every field is assigned before a rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag, so plain assignment loses nothing.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until the next executeBindings clears the word.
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
        // Reads and clears the flags under one lock, so an invalidate arriving after the read
        // schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All five colour calls depend on bit 0 alone, so one invalidateAll recomputes every one
        // of them.
        if ((dirtyFlags & 0x1L) != 0) {
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewChatNotification, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewPttPtvNotification, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.imageViewIncomingPttNotification, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
            // Each switch gets two colours: wb_bg_menu_item, resolved through the switch's own
            // resources, and the theme primary colour.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchNetworkVoiceIndication, getColorFromResource(this.switchNetworkVoiceIndication, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchBatteryIndication, getColorFromResource(this.switchBatteryIndication, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
        }
    }
}
