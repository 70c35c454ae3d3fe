/*
 * Fills in the recording layout's view references and tints the backgrounds of the imageAudio and
 * imageSend frames with the theme's primary color. The constructor has mapBindings collect the
 * views into an 18-slot array, passes them to the parent constructor, clears the tags on three
 * views and marks the binding dirty. executeBindings later reads and clears mDirtyFlags under a
 * lock and applies the tint only when bit 0x1 is set. hasPendingBindings reports whether any flag
 * is still waiting for that pass.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class RecordingLayoutBindingImpl extends RecordingLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layoutLock, 3);
        sViewsWithIds.put(R.id.imageViewLock, 4);
        sViewsWithIds.put(R.id.imageViewLockArrow, 5);
        sViewsWithIds.put(R.id.imageViewAudio, 6);
        sViewsWithIds.put(R.id.imageViewSend, 7);
        sViewsWithIds.put(R.id.layoutSlideCancel, 8);
        sViewsWithIds.put(R.id.imageViewSlideToCancel, 9);
        sViewsWithIds.put(R.id.recording, 10);
        sViewsWithIds.put(R.id.linearLayoutDeleteShadow, 11);
        sViewsWithIds.put(R.id.imageViewMic, 12);
        sViewsWithIds.put(R.id.layoutDustin, 13);
        sViewsWithIds.put(R.id.dustin_cover, 14);
        sViewsWithIds.put(R.id.dustin, 15);
        sViewsWithIds.put(R.id.textViewCancel, 16);
        sViewsWithIds.put(R.id.textViewTime, 17);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public RecordingLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the array size, covering slots 0 through 17. For example, R.id.dustin maps to 15,
        // so bindings[15] becomes the dustin field.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private RecordingLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast to match the parent constructor's parameter order, so a wrong index gives
        // a ClassCastException or the wrong view. Passing 0 as the local field count means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.LinearLayout) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // Clears the tags on the views in slots 1, 2 and 0, which are the slots without an id
        // entry in sViewsWithIds.
        this.imageAudio.setTag(null);
        this.imageSend.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Associates this binding with its root view so that it can be looked up again from that
        // view.
        setRootTag(root);
        // Sets dirty flag 0x1 and requests a rebind, so the tint is applied on a later binding
        // pass rather than inside the constructor.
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
        // Stores nothing and returns true for any variableId.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable fields are registered, so no change ever
        // triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and then zeroed under the same lock that invalidateAll uses. A
        // concurrent invalidateAll therefore leaves a fresh flag for the next pass instead of
        // being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Tint both buttons with the theme's primary color
        if ((dirtyFlags & 0x1L) != 0) {

            // setBackgroundTintList exists only from API level 21, so older builds keep the
            // untinted background.
            if (getBuildSdkInt() >= 21) {

                this.imageAudio.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.imageSend.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
