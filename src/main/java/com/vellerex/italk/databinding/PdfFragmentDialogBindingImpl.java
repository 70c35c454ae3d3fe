/*
 * Concrete binding for pdf_fragment_dialog that finds its eight views once and, on the first
 * binding pass, styles the next and previous buttons through CustomBindingAdapter. mapBindings
 * fills an eight-slot array from sViewsWithIds and the view tags. The private constructor passes
 * the slots to PdfFragmentDialogBinding and keeps the root RelativeLayout itself. A one-bit dirty
 * flag guarded by synchronized(this) connects invalidateAll to executeBindings.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class PdfFragmentDialogBindingImpl extends PdfFragmentDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.helpContainer, 3);
        sViewsWithIds.put(R.id.viewPager, 4);
        sViewsWithIds.put(R.id.bottom_container, 5);
        sViewsWithIds.put(R.id.ButtonsContainer, 6);
        sViewsWithIds.put(R.id.urlLinkButton, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public PdfFragmentDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: 0 to 2 from tags plus 3 to 7 from ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PdfFragmentDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow PdfFragmentDialogBinding's parameter order, so nextButton comes from
        // bindings[2] and previousButton from bindings[1].
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (androidx.viewpager.widget.ViewPager) bindings[4]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Clears the lookup tags on both buttons, which are the views styled in executeBindings.
        this.nextButton.setTag(null);
        this.previousButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 covers the four CustomBindingAdapter calls.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: the local field count is 0 and nothing is observed.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, so an invalidateAll arriving after the copy
        // queues another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Unlike the map bindings, no SDK-version check guards these calls.
        if ((dirtyFlags & 0x1L) != 0) {
                // Passes the root context's primary color as both of the first two color arguments
                // and wb_bg_white, resolved against nextButton, as the last; the zeros and the
                // null Float are literal values.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.nextButton, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, getColorFromResource(this.nextButton, R.color.wb_bg_white));
                // Passes wb_bg_white as the first color and wb_bg_gray as the last, both resolved
                // against nextButton.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.nextButton, getColorFromResource(this.nextButton, R.color.wb_bg_white), 0, 0, getColorFromResource(this.nextButton, R.color.wb_bg_gray));
                // previousButton receives exactly the same arguments as nextButton, so the two
                // buttons are styled alike.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.previousButton, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float) null, 0, getColorFromResource(this.previousButton, R.color.wb_bg_white));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.previousButton, getColorFromResource(this.previousButton, R.color.wb_bg_white), 0, 0, getColorFromResource(this.previousButton, R.color.wb_bg_gray));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
