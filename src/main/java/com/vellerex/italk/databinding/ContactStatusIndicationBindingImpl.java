/*
 * Concrete binding for contact_status_indication that maps the inflated views into 25 slots. On
 * each binding pass it sets the selection check box's background tint from a gray colour resource
 * and the theme primary colour. The constructor maps the slots and hands them to the base class in
 * its parameter order. It then clears the lookup tags, tags the root and calls invalidateAll,
 * which requests the first executeBindings. One dirty bit, 0x1, stands for that single binding:
 * invalidateAll sets it and executeBindings clears it under the object lock, so hasPendingBindings
 * reports whether a pass is still due.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Tints the selection check box with the theme primary colour. The layout is bound as a
 * root array, the way the mapper hands it over.
 */
public class ContactStatusIndicationBindingImpl extends ContactStatusIndicationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 2 and up. Slots 0 to 1 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        // These 23 entries fill slots 2 to 24; with the root in slot 0 and checkBox in slot 1 that
        // makes the 25 passed to mapBindings.
        sViewsWithIds.put(R.id.frameLayoutContactImage, 2);
        sViewsWithIds.put(R.id.imageViewContactBackground, 3);
        sViewsWithIds.put(R.id.textViewAcronyms, 4);
        sViewsWithIds.put(R.id.imageViewContact, 5);
        sViewsWithIds.put(R.id.imageViewContactRoleColor, 6);
        sViewsWithIds.put(R.id.imageViewEmergency, 7);
        sViewsWithIds.put(R.id.userPresenceButton, 8);
        sViewsWithIds.put(R.id.imageViewRemove, 9);
        sViewsWithIds.put(R.id.constraintLayout_datePart, 10);
        sViewsWithIds.put(R.id.TextViewDate, 11);
        sViewsWithIds.put(R.id.relativeLayoutChatCounter, 12);
        sViewsWithIds.put(R.id.textViewChatCounter, 13);
        sViewsWithIds.put(R.id.TextViewName, 14);
        sViewsWithIds.put(R.id.ImageViewMuteContact, 15);
        sViewsWithIds.put(R.id.ImageViewPinnedContact, 16);
        sViewsWithIds.put(R.id.textViewSearchResult, 17);
        sViewsWithIds.put(R.id.imageViewDirection, 18);
        sViewsWithIds.put(R.id.imageViewActionType, 19);
        sViewsWithIds.put(R.id.TextViewInfo, 20);
        sViewsWithIds.put(R.id.imageViewActiveSpeakerRoleColor, 21);
        sViewsWithIds.put(R.id.imageViewDirectionOutgoing, 22);
        sViewsWithIds.put(R.id.imageViewActionTypeOutgoing, 23);
        sViewsWithIds.put(R.id.TextViewInfoOutgoing, 24);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Starts with all bits set, so the first executeBindings runs every binding.
     */
    private long mDirtyFlags = -1L;

    public ContactStatusIndicationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] root) {
        // mapBindings walks every root in the array and returns an Object[25] with each found view
        // in its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ContactStatusIndicationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // Only root[0] becomes the binding's root view; the casts must match the base
        // constructor's parameter order, e.g. slot 15 goes first as ImageViewMuteContact.
        super(bindingComponent, root[0], 0
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[14]
            , (android.widget.CheckBox) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[5]
            , (com.vellerex.italk.gui.views.widgets.CircleImageView) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[12]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[17]
            , (com.vellerex.italk.gui.views.widgets.UserPresenceButton) bindings[8]
            );
        // Clears the tag mapBindings used to find the check box, leaving View.setTag free for
        // other callers.
        this.checkBox.setTag(null);
        // The root takes slot 0; it gets a field here because it has a binding tag to clear,
        // though executeBindings never writes to it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on each root view so it can be fetched from the view later.
        setRootTag(root);
        // Sets the dirty bit and requests a rebind, so the tint is applied on the next pass
        // without any caller action.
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
        // Read under the same lock that executeBindings uses to clear the flags.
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
        // With a local field count of 0 no observable is ever registered, so no field change
        // triggers a rebind.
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
        if ((dirtyFlags & 0x1L) != 0) {
            // getColorFromResource resolves R.color.wb_bg_gray against the check box's context,
            // while the theme colour is read from the root's context on every pass, so a theme
            // change shows only after invalidateAll.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.checkBox, getColorFromResource(this.checkBox, R.color.wb_bg_gray), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
