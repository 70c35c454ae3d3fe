/*
 * Concrete binding for map_fragment_layout that finds every view once when it is constructed and
 * then tints two image backgrounds with the theme's primary color. The public constructor scans
 * the tree with mapBindings into a 22-slot array, guided by the id-to-slot table sViewsWithIds.
 * The private constructor casts each slot into the fields of MapFragmentLayoutBinding and keeps
 * the root and two ImageViews privately. A single dirty bit, guarded by synchronized(this), links
 * invalidateAll to executeBindings; there are no variables or observed fields that set it.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class MapFragmentLayoutBindingImpl extends MapFragmentLayoutBinding  {

    /**
     * No include layouts to resolve, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, for example R.id.TopHeader to 5, which
     * the private constructor reads as bindings[5]. Slots 0 to 2 are not listed because
     * mapBindings fills them from view tags; those views become mboundView0 to mboundView2.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayoutMapPlaceholder, 3);
        sViewsWithIds.put(R.id.mapFragmentControlsContainer, 4);
        sViewsWithIds.put(R.id.TopHeader, 5);
        sViewsWithIds.put(R.id.dummyFocusedItemInMap, 6);
        sViewsWithIds.put(R.id.imageViewSearch, 7);
        sViewsWithIds.put(R.id.relativeLayoutNoGPS, 8);
        sViewsWithIds.put(R.id.relativeLayoutPolygonMode, 9);
        sViewsWithIds.put(R.id.relativeLayoutLocationPickingMode, 10);
        sViewsWithIds.put(R.id.relativeLayoutGroupMode, 11);
        sViewsWithIds.put(R.id.imageViewCloseGroupMode, 12);
        sViewsWithIds.put(R.id.textViewGroupModeLabel, 13);
        sViewsWithIds.put(R.id.linearLayoutDroppedLocation, 14);
        sViewsWithIds.put(R.id.textViewLocation, 15);
        sViewsWithIds.put(R.id.textViewLocationActions, 16);
        sViewsWithIds.put(R.id.centerMapButton, 17);
        sViewsWithIds.put(R.id.toggleButtonLocationPickingMode, 18);
        sViewsWithIds.put(R.id.toggleButtonPolygonMode, 19);
        sViewsWithIds.put(R.id.satelliteButton, 20);
        sViewsWithIds.put(R.id.mapFiltersRelativeLayout, 21);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    /**
     * mboundView1 and mboundView2 are the two views whose background tint executeBindings sets.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;

    /**
     * 22 is the slot count: 0 to 2 for the tagged views plus 3 to 21 for the ids in sViewsWithIds.
     * Raising the highest slot in the table requires raising this count too.
     */
    public MapFragmentLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    /**
     * The 0 after root is the local field count, and the casts follow MapFragmentLayoutBinding's
     * parameter order; each index must match the slot given in sViewsWithIds, such as
     * centerMapButton at bindings[17].
     */
    private MapFragmentLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[17]
            , (android.view.View) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[20]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (com.vellerex.italk.gui.views.widgets.FloatingToggleButton) bindings[18]
            , (com.vellerex.italk.gui.views.widgets.FloatingToggleButton) bindings[19]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Clears the lookup tag from each tagged view once the reference is held.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        // Attaches this binding to the root view so it can later be found from that view.
        setRootTag(root);
        // Sets the dirty bit before the first frame, so the tints are applied on the first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, and it covers the one group of bindings here: the two
                // background tints.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero from construction until executeBindings consumes the bit.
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
        // Always false: the local field count is 0 and no observable is registered in this class.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so an invalidateAll arriving after the
        // copy sets the bit again and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // background tint lists need API 21
        if ((dirtyFlags & 0x1L) != 0 && getBuildSdkInt() >= 21) {
                // The primary color is read from the root's context on each pass and wrapped into
                // a single-color ColorStateList, so every view state gets the same tint.
                this.mboundView1.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.mboundView2.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
