/*
 * Audio preferences screen that builds no preference tree itself: its subclass loads the
 * preferences and calls afterViews once the view exists, which paints a white background and thin
 * dividers.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;

public class AudioSettingFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    void afterViews() {

        if (getView() != null && getActivity() != null) {

            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            // Dividers use the dark background colour at 20% opacity and are one pixel high.
            setDivider(new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(
                    ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f)));
            setDividerHeight(1);
        }
    }

}
