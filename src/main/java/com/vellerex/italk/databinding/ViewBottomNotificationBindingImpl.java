/*
 * Binds the bottom notification layout and paints its root RelativeLayout with the theme's primary
 * color. The constructor maps 12 views, 11 of them by id, clears the root's binding tag and calls
 * invalidateAll. executeBindings then consumes the single dirty bit and sets the root background.
 * Nothing bound here is a variable or an observable field, so the background is refreshed only
 * after invalidateAll.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class ViewBottomNotificationBindingImpl extends ViewBottomNotificationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts are mapped.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 1 to 11; slot 0 holds the root view, which the constructor passes as
        // relativeLayoutPttTo.
        sViewsWithIds.put(R.id.notificationIndicatorsPart, 1);
        sViewsWithIds.put(R.id.notificationIndicatorBg, 2);
        sViewsWithIds.put(R.id.notificationIndicator, 3);
        sViewsWithIds.put(R.id.progressBarConnectionBanner, 4);
        sViewsWithIds.put(R.id.textViewSingleLineNotification, 5);
        sViewsWithIds.put(R.id.linearLayoutTwoLinesNotification, 6);
        sViewsWithIds.put(R.id.textViewFirstLine, 7);
        sViewsWithIds.put(R.id.textViewSecondLine, 8);
        sViewsWithIds.put(R.id.buttonsPart, 9);
        sViewsWithIds.put(R.id.textViewTempMute, 10);
        sViewsWithIds.put(R.id.textViewCancelButton, 11);
    }

    public ViewBottomNotificationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots cover indices 0 to 11, the highest one used being textViewCancelButton at 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewBottomNotificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order. For example, bindings[9] goes first as
        // buttonsPart, and bindings[0], the root, goes seventh as relativeLayoutPttTo.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            );
        // Clears the root's binding tag; the other views were located by id.
        this.relativeLayoutPttTo.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the one bit that executeBindings tests, then schedules a rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from an invalidateAll until executeBindings zeroes the flags under the
            // same lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and object, stores neither, and returns true.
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
        // Taking and zeroing the flags together means an invalidateAll during the work below is
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

                // Converts the primary color, read from the root's context on each pass, into a
                // drawable and sets it as the root background.
                androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.relativeLayoutPttTo, androidx.databinding.adapters.Converters.convertColorToDrawable(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }
    }
    /**
     * All bits set at first; the constructor's invalidateAll narrows this to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
