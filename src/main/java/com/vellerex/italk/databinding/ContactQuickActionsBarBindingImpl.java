/*
 * Binds the quick-actions bar layout. The constructor maps the root and five views with ids into
 * six slots, passes them to the base class and marks the binding dirty. Each later rebind runs
 * executeBindings, which takes the dirty flag and clears it under the lock, then sets the
 * background. The class has no variables and no observed fields.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * The bar takes the theme primary colour as its background. Nothing is observed, so the
 * colour changes only on invalidateAll.
 */
public class ContactQuickActionsBarBindingImpl extends ContactQuickActionsBarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, found by its layout tag; views with an id take slots 1 and up.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageViewBack, 1);
        sViewsWithIds.put(R.id.textViewCheckedItemsCount, 2);
        sViewsWithIds.put(R.id.imageViewDelete, 3);
        sViewsWithIds.put(R.id.imageViewPin, 4);
        sViewsWithIds.put(R.id.imageViewMute, 5);
    }
    /**
     * Starts with all bits set, so hasPendingBindings is true even before the constructor's
     * invalidateAll. Only bit 0x1 is ever tested.
     */
    private long mDirtyFlags = -1L;

    public ContactQuickActionsBarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root plus the five ids put in sViewsWithIds. This count must grow if an
        // id is added there.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ContactQuickActionsBarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot order, so each index
        // must match sViewsWithIds. For example, the fourth view reads bindings[5] (imageViewMute)
        // and the last reads bindings[2] (textViewCheckedItemsCount). The 0 means no fields are
        // observed.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        // Clears the tag that mapBindings used to find the root, which leaves the view free for
        // setRootTag to store this binding on it.
        this.chatMessageActionBar.setTag(null);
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
            dirtyFlags = mDirtyFlags;
            // The flag is copied and cleared under the lock and the views are set outside it. An
            // invalidateAll made during the pass therefore raises the flag again for the next pass
            // instead of being lost.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.chatMessageActionBar, androidx.databinding.adapters.Converters.convertColorToDrawable(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }
    }
}
