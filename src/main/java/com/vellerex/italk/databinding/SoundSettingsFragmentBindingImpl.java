/*
 * Binds the sound settings views and tints them with the theme's primary color. The public
 * constructor calls mapBindings to collect 38 views into an array. The private constructor passes
 * those views to the parent binding, clears the binding tags of the views in slots 0 to 18, and
 * calls invalidateAll. invalidateAll sets a single dirty bit and requests a rebind.
 * executeBindings then takes and clears that bit under the object's lock and applies the icon,
 * seek bar, text and switch colors. Nothing bound here is a variable or an observable field, so
 * the colors are recomputed only after invalidateAll.
 */
package com.vellerex.italk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Its colors come from ThemeColorsHelper and from color resources read at bind time, not from
 * bound variables.
 */
public class SoundSettingsFragmentBindingImpl extends SoundSettingsFragmentBinding  {

    /**
     * Left null, so mapBindings resolves no included layouts for this binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 19 to 37 of the bindings array; slots 0 to 18 hold the tagged views
     * whose tags the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each index must match the slot the constructor casts for that view. For example,
        // relativeLayoutAutoPlayOnBluetooth is put at 19 and read back as bindings[19], the first
        // RelativeLayout argument after the SeekBar at bindings[17].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.relativeLayoutAutoPlayOnBluetooth, 19);
        sViewsWithIds.put(R.id.textViewUseSpeaker, 20);
        sViewsWithIds.put(R.id.relativeLayoutPttDuringCellularCall, 21);
        sViewsWithIds.put(R.id.textViewPttDuringCellularCall, 22);
        sViewsWithIds.put(R.id.relativeLayoutPttBipOnIncoming, 23);
        sViewsWithIds.put(R.id.textViewPttBipOnIncoming, 24);
        sViewsWithIds.put(R.id.relativeLayoutPttVibrationOnIncoming, 25);
        sViewsWithIds.put(R.id.textViewPttVibrationOnIncoming, 26);
        sViewsWithIds.put(R.id.relativeLayoutPttBipOnOut, 27);
        sViewsWithIds.put(R.id.textViewPttBipOnOut, 28);
        sViewsWithIds.put(R.id.relativeLayoutEarphonesLock, 29);
        sViewsWithIds.put(R.id.textViewEarphonesLock, 30);
        sViewsWithIds.put(R.id.relativeLayoutSoundBoost, 31);
        sViewsWithIds.put(R.id.textViewSoundBoost, 32);
        sViewsWithIds.put(R.id.linearLayoutPjVolumeSettings, 33);
        sViewsWithIds.put(R.id.relativeLayoutGainVolumeSettingsPart, 34);
        sViewsWithIds.put(R.id.linearLayoutMicrophoneVolumeSettings, 35);
        sViewsWithIds.put(R.id.relativeLayoutMicrophoneVolumeSettingsPart, 36);
        sViewsWithIds.put(R.id.microphoneLevel, 37);
    }

    /**
     * mapBindings walks the view tree under root and returns an array with one slot per index,
     * which the private constructor then unpacks.
     */
    public SoundSettingsFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 38 is one more than the highest index used (37), so every slot the private constructor
        // reads exists.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments follow the parent constructor's parameter order, not index order, and 0 local
     * fields are passed because nothing observable is tracked. If a slot of a different view type
     * is put in an argument, the cast throws a ClassCastException; if the slot has the same type,
     * the wrong view ends up in the field.
     */
    private SoundSettingsFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.LinearLayout) bindings[35]
            , (android.widget.LinearLayout) bindings[33]
            , (android.widget.TextView) bindings[37]
            , (android.widget.SeekBar) bindings[17]
            , (android.widget.RelativeLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[34]
            , (android.widget.RelativeLayout) bindings[36]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.RelativeLayout) bindings[27]
            , (android.widget.RelativeLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.TextView) bindings[18]
            , (android.widget.SeekBar) bindings[15]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[12]
            , (androidx.appcompat.widget.SwitchCompat) bindings[6]
            , (androidx.appcompat.widget.SwitchCompat) bindings[10]
            , (androidx.appcompat.widget.SwitchCompat) bindings[4]
            , (androidx.appcompat.widget.SwitchCompat) bindings[8]
            , (androidx.appcompat.widget.SwitchCompat) bindings[14]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[20]
            );
        // Clears the binding tag on every view in slots 0 to 18 once mapping is done, leaving
        // those tags free for other use.
        this.imageViewAutoPlayOnBluetooth.setTag(null);
        this.imageViewEarphonesLock.setTag(null);
        this.imageViewMicrophoneVolume.setTag(null);
        this.imageViewPttBipOnIncoming.setTag(null);
        this.imageViewPttBipOnOut.setTag(null);
        this.imageViewPttDuringCellularCall.setTag(null);
        this.imageViewPttVibrationOnIncoming.setTag(null);
        this.imageViewSoundBoost.setTag(null);
        this.microphoneVolumeSeekBar.setTag(null);
        this.resetToDefaults.setTag(null);
        this.seekBarGainVolume.setTag(null);
        this.soundSettingsParameters.setTag(null);
        this.switchAutoPlayOnBluetooth.setTag(null);
        this.switchEarphonesLockPTT.setTag(null);
        this.switchPttBipOnIncoming.setTag(null);
        this.switchPttBipOnOut.setTag(null);
        this.switchPttDuringCellularCall.setTag(null);
        this.switchPttVibrationOnIncoming.setTag(null);
        this.switchSoundBoost.setTag(null);
        // Stores this binding on the root view so that a later lookup by root can find it.
        setRootTag(root);
        // Must come after the fields are assigned, because the pass it schedules reads them.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // The image, progress and thumb tint-list setters exist from API 21. Below that level
            // the icons and seek bars keep their layout colors, while the text and switch colors
            // further down are still applied.
            if (getBuildSdkInt() >= 21) {

                    // Each call reads the primary color again from the root's context and wraps it
                    // in a ColorStateList; the eight icons are tinted this way.
                    this.imageViewAutoPlayOnBluetooth.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewEarphonesLock.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewMicrophoneVolume.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewPttBipOnIncoming.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewPttBipOnOut.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewPttDuringCellularCall.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewPttVibrationOnIncoming.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.imageViewSoundBoost.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    // Both seek bars get the same color on the progress track and on the thumb.
                    this.microphoneVolumeSeekBar.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.microphoneVolumeSeekBar.setThumbTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.seekBarGainVolume.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                    this.seekBarGainVolume.setThumbTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
                // Passes the wb_bg_dark resource color, the primary color and two zeros to the
                // custom adapter, which decides how each value is used.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.resetToDefaults, getColorFromResource(this.resetToDefaults, R.color.wb_bg_dark), 0, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0);
                // Each of the seven switches gets the wb_bg_menu_item color and the primary color,
                // on every API level.
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchAutoPlayOnBluetooth, getColorFromResource(this.switchAutoPlayOnBluetooth, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchEarphonesLockPTT, getColorFromResource(this.switchEarphonesLockPTT, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchPttBipOnIncoming, getColorFromResource(this.switchPttBipOnIncoming, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchPttBipOnOut, getColorFromResource(this.switchPttBipOnOut, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchPttDuringCellularCall, getColorFromResource(this.switchPttDuringCellularCall, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchPttVibrationOnIncoming, getColorFromResource(this.switchPttVibrationOnIncoming, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
                com.vellerex.italk.gui.binding.CustomBindingAdapter.setSwitchCompatColor(this.switchSoundBoost, getColorFromResource(this.switchSoundBoost, R.color.wb_bg_menu_item), com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()));
        }
    }
    /**
     * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1 before any bind
     * runs.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
