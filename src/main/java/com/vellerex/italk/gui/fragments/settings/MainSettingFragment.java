/*
 * Shows the top-level settings list and opens a sub-screen when one of its header entries is
 * clicked. Each click handler builds the matching settings fragment and passes it to showFragment.
 * showFragment first publishes the screen title, to the registered listener if there is one and
 * otherwise to the activity, then swaps the fragment into the placeholder container on the back
 * stack. afterViews styles the list once the view exists.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.SoundSettingsFragment_;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;

public class MainSettingFragment extends PreferenceFragmentCompat {

    /**
     * Looked up by id once the view is created, and cleared when the view is destroyed.
     */
    View textViewDevelopedBy;

    /**
     * When null, showFragment sets the activity title itself.
     */
    OnSettingsScreenChangeListener settingsScreenChangeListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    void afterViews() {

        // Skipped when detached or viewless, since the colour lookups need a context.
        if (getView() != null && getActivity() != null) {

            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            int sepColor = ContextCompat.getColor(getContext(), R.color.wb_bg_dark);
            Drawable separator = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(sepColor, 0.2F));
            setDivider(separator);
            setDividerHeight(1); // Height in pixels
        }
    }

    void clickOnPrefGeneral() {
        showFragment(GeneralSettingsFragment_.builder().build(), getString(R.string.setting_header_general));
    }

    void clickOnPrefSip() {
        showFragment(SipSettingsFragment_.builder().build(), getString(R.string.setting_header_sip));
    }

    void clickOnPrefVideo() {
        showFragment(VideoSettingFragment_.builder().build(), getString(R.string.setting_header_video));
    }

    void clickOnPrefAudio() {
        showFragment(AudioSettingFragment_.builder().build(), getString(R.string.setting_header_audio));
    }

    void clickOnPrefNetwork() {
        showFragment(NetworkSettingFragment_.builder().build(), getString(R.string.setting_header_network));
    }

    void clickOnPrefSoundSettings() {
        // Opens the sound screen with the microphone level shown and the switch controls hidden.
        showFragment(SoundSettingsFragment_.builder()
                .showMicrophoneLevel(true)
                .showSwitchControls(false)
                .build(), getString(R.string.sound_settings_label));
    }

    private void showFragment(Fragment fragment, String title) {
        if (settingsScreenChangeListener != null) {
            settingsScreenChangeListener.onSettingsScreenChange(title);
        } else {
            getActivity().setTitle(title);
        }

        // The title is published before this check, so with no fragment manager the title changes
        // but the screen does not.
        FragmentManager fragmentManager = getFragmentManager();

        if(fragmentManager == null) return;

        // replace swaps out whatever sits in R.id.placeholder. The back-stack entry, named after
        // the fragment class, lets Back return to the previous screen.
        fragmentManager
                .beginTransaction()
                .replace(R.id.placeholder, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Passing null makes showFragment set the activity title again.
     */
    public void setSettingsScreenChangeListener(GlanceSettingsFragment onSettingsScreenChangeListener) {
        this.settingsScreenChangeListener = onSettingsScreenChangeListener;
    }

    /**
     * Receives the title of each sub-screen as it is opened.
     */
    public interface OnSettingsScreenChangeListener {
        void onSettingsScreenChange(String title);
    }

}
