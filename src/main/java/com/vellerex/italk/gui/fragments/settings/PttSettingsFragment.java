/*
 * Shows push-to-talk and call-handling preferences and keeps each preference's summary line in
 * step with its stored value. PttSettingsFragment_ assigns the seven preference fields, calls
 * afterPreferences to seed summaries, and routes change events to prefStringChanged for text
 * entries or preferenceIntChanged for list entries. afterViews styles the list once a view exists.
 * Text summaries fall back to fixed resource strings when a value is empty, while list summaries
 * treat the stored value as an index into a string array.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;

public class PttSettingsFragment
        extends PreferenceFragmentCompat {

    //region Preferences for apply setting and summery

    EditTextPreference prefPttOn;
    EditTextPreference prefPttOff;
    ListPreference prefPttType;
    EditTextPreference prefActiveSpeakerNotificationTimeout;
    EditTextPreference prefReplyModeReturnToDefaultTimeout;
    ListPreference prefCallsMode;
    ListPreference prefReplyMode;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    void afterViews(){
        // Both checks stop the styling from running before a view exists or while detached from an
        // activity. The divider is the dark background colour at 0.2 alpha, one pixel high.
        if(getView()!=null && getActivity()!= null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            ColorDrawable devider = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f));
            setDivider(devider);
            setDividerHeight(1);
        }
    }


    /**
     * Must run after the fields are assigned. List values are stored as index strings, so a stored
     * "1" for prefPttType shows the second entry of listArrayPttType.
     */
    void afterPreferences() {
        setPreferenceValueToSummery(prefPttOn);
        setPreferenceValueToSummery(prefPttOff);
        prefPttType.setSummary(getResources().getStringArray(R.array.listArrayPttType)[Integer.parseInt(prefPttType.getValue())]);
        setPreferenceValueToSummery(prefActiveSpeakerNotificationTimeout);
        setPreferenceValueToSummery(prefReplyModeReturnToDefaultTimeout);
        prefCallsMode.setSummary(getResources().getStringArray(R.array.listArrayCallsMode)[Integer.parseInt(prefCallsMode.getValue())]);
        prefReplyMode.setSummary(getResources().getStringArray(R.array.listArrayReplyMode)[Integer.parseInt(prefReplyMode.getValue())]);
    }

   /**
    * A null or empty value shows the key's default hint through setPreferenceDefaultSummary
    * instead of a blank line; any other value becomes the summary itself.
    */
   void prefStringChanged(String newValue,Preference preference){
        if(newValue==null || newValue.isEmpty()){
            setPreferenceDefaultSummary(preference);
        }
        else {
            preference.setSummary(newValue);
        }
   }
   //Set summery of list type preference to the selected entry
    void preferenceIntChanged(Preference preference,int id){
        if(preference.getKey().equals(getResources().getString(R.string.key_pref_ptt_type))){
            prefPttType.setSummary(getResources().getStringArray(R.array.listArrayPttType)[id]);
        }
        if(preference.getKey().equals(getResources().getString(R.string.key_pref_calls_mode))){
            prefCallsMode.setSummary(getResources().getStringArray(R.array.listArrayCallsMode)[id]);
        }
        if(preference.getKey().equals(getResources().getString(R.string.key_pref_reply_mode))){
            prefReplyMode.setSummary(getResources().getStringArray(R.array.listArrayReplyMode)[id]);
        }
    }

    //Set default summery to text typed preference
    private void setPreferenceDefaultSummary(Preference preference){
        if (preference == null){
            return;
        }
        Resources rs = getResources();
        String key= preference.getKey();
        String defaultSummary = null;
        if(key.equals(rs.getString(R.string.key_pref_ptt_on))){
            defaultSummary = rs.getString(R.string.pref_auto_ptt_on_summary);
        }
        else if(key.equals(rs.getString(R.string.key_pref_ptt_off))){
            defaultSummary = rs.getString(R.string.pref_auto_ptt_off_summary);
        }
        else if(key.equals(rs.getString(R.string.key_pref_active_speaker_notification_timeout))){
            defaultSummary = rs.getString(R.string.pref_active_speaker_notification_timeout_summary);
        }
        else if(key.equals(rs.getString(R.string.key_pref_reply_mode_return_to_default_group_timeout))){
            defaultSummary = rs.getString(R.string.pref_reply_mode_return_to_default_group_timeout_summary);
        }
        if(defaultSummary!=null){
            preference.setSummary(defaultSummary);
        }
    }
    //Set summery to text typed preference value
    private void setPreferenceValueToSummery(EditTextPreference preference){
        if(preference == null || preference.getText() ==null || preference.getText().isEmpty()){
            return;
        }
        preference.setSummary(preference.getText());
    }
}
