/*
 * Concrete binding for the attachment panel layout. It fills seven view slots from one root,
 * passes them to the parent, and tints four frame layouts with the theme primary color when
 * bindings run. mDirtyFlags is shared between invalidateAll, hasPendingBindings and
 * executeBindings, and every access happens while synchronized on the binding. The constructor
 * invalidates everything, so the first binding pass always applies the tints.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class AttachmentPanelBindingImpl extends AttachmentPanelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Puts the two LinearLayouts found by id into slots 5 and 6. Slots 0 to 4 are the tagged views
     * that the constructor untags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.LinearLayoutAttachment, 5);
        sViewsWithIds.put(R.id.LinearLayoutAttachmentFromCamera, 6);
    }
    /**
     * Starts with all bits set. Only bit 0x1 is tested, and invalidateAll in the constructor
     * narrows the flags to that bit.
     */
    private long mDirtyFlags = -1L;

    public AttachmentPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private AttachmentPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root view itself, which becomes attachmentPanelLayoutView. Slots 1 to 4
        // are the file, camera, gallery and location frames, in the parent constructor's parameter
        // order.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            );
        // Clears the tags mapBindings used to find these views.
        this.attachmentPanelLayoutView.setTag(null);
        this.frameLayoutAttachmentFile.setTag(null);
        this.frameLayoutAttachmentFromCamera.setTag(null);
        this.frameLayoutAttachmentFromGallery.setTag(null);
        this.frameLayoutAttachmentLocation.setTag(null);
        setRootTag(root);
        // Schedules the first binding pass so the tints are applied without any variable being
        // set.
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
            // Any nonzero flag means a binding pass is still due.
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
        // No observable fields are tracked, so nothing here ever requests a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so a concurrent invalidateAll is kept for
        // the next pass, not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // setBackgroundTintList needs API 21, so on older devices all four frames keep their
            // untinted backgrounds.
            if (getBuildSdkInt() >= 21) {
                this.frameLayoutAttachmentFile.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.frameLayoutAttachmentFromCamera.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.frameLayoutAttachmentFromGallery.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.frameLayoutAttachmentLocation.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
        }
    }

}
