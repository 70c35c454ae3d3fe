/*
 * Binds the volume and audio-route panel layout. The constructor pulls twelve views out of the
 * inflated root, hands them to the parent binding, and then requests a first binding pass. That
 * pass tints the seek bar and the four route radio buttons with the theme's primary color. There
 * are no bound variables or observed fields, so a single dirty bit (0x1) stands for everything:
 * invalidateAll sets it, executeBindings clears it under the instance lock and applies the tints,
 * and hasPendingBindings reports whether it is still set.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellerex.italk.R;

public class VolumeAndAudioControlPanelBindingImpl extends VolumeAndAudioControlPanelBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.radioGroupCallControls, 6);
        sViewsWithIds.put(R.id.relativeLayoutVolumeSeekBar, 7);
        sViewsWithIds.put(R.id.imageViewMinVolume, 8);
        sViewsWithIds.put(R.id.relativeLayoutSeekContainer, 9);
        sViewsWithIds.put(R.id.textViewValue, 10);
        sViewsWithIds.put(R.id.imageViewMaxVolume, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public VolumeAndAudioControlPanelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 12 must equal the highest slot index (11) plus one, or the casts in the
        // private constructor would fail.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private VolumeAndAudioControlPanelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is consistent with onFieldChange
        // returning false.
        super(bindingComponent, root, 0
            , (android.widget.SeekBar) bindings[5]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.RadioButton) bindings[1]
            , (android.widget.RadioButton) bindings[3]
            , (android.widget.RadioButton) bindings[2]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioGroup) bindings[6]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[10]
            );
        // The tags of views located through a tag are reset to null once mapBindings has found
        // them.
        this.SeekBarVolume.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.radioButtonBluetooth.setTag(null);
        this.radioButtonEarpiece.setTag(null);
        this.radioButtonHeadset.setTag(null);
        this.radioButtonSpeaker.setTag(null);
        setRootTag(root);
        // Without this call nothing would be tinted, because there is no variable whose setting
        // could trigger a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment is enough because 0x1 is the only flag.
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
        synchronized(this) {
            // The flags are read and cleared in one locked step, so an invalidateAll arriving
            // after this point schedules a new pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
                // The progress and thumb tint-list setters exist only from API 21, so older builds
                // keep the seek bar's default colors.
                if (getBuildSdkInt() >= 21) {

                    this.SeekBarVolume.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.SeekBarVolume.setThumbTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                }

                // These four calls differ only in the target view; each looks up the transparent
                // resource color and the primary color again for its own button.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonBluetooth, getColorFromResource(this.radioButtonBluetooth, R.color.transparent), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float)null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonEarpiece, getColorFromResource(this.radioButtonEarpiece, R.color.transparent), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float)null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonHeadset, getColorFromResource(this.radioButtonHeadset, R.color.transparent), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float)null, 0, 0);
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setBackgroundTint(this.radioButtonSpeaker, getColorFromResource(this.radioButtonSpeaker, R.color.transparent), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, (java.lang.Float)null, 0, 0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
