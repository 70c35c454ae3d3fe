/*
 * Presents the preferences settings page: the user location method, the 7-second reply window
 * switch, the focus-mode and default-group contacts, and the default home page. afterInject takes
 * the settings model from SettingsManager. onResume fills each value label, shows or hides the
 * location row, and attaches click and switch listeners; onPause detaches several of them. Dialog
 * callbacks write the choice through SettingsManager and then redraw the label from settingsModel.
 * The two sticky event handlers keep the location row visibility and the cached model current.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.service.models.AppSettings;
import com.pelberen.sdk.models.ReplyMode;
import com.pelberen.sdk.models.contacts.Contact;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreferenceSettingsFragment extends BaseSettingsPageFragment {


    RelativeLayout relativeLayoutLocationPart;

    TextView textViewLocationValue;

    SwitchCompat switch7secondsWindow;

    RelativeLayout relativeLayoutFocusMode;

    TextView textViewFocusModeValue;

    RelativeLayout relativeLayoutDefaultGroup;

    TextView textViewDefaultGroupValue;

    RelativeLayout relativeLayoutDefaultHomePage;

    TextView textViewDefaultHomePageValue;

    SettingsManager settingsManager;

    AddressBookManager addressBookManager;

    DialogHelper dialogHelper;

    ApplicationDataManager applicationDataManager;

    /**
     * Cached model read by the label methods and dialogs. It is null until afterInject runs and is
     * replaced whenever a UISettingsChangedEvent arrives.
     */
    private AppSettings settingsModel;

    /**
     * Depends on settingsManager already being assigned.
     */
    protected void afterInject() {
        settingsModel = settingsManager.getSettingsModel();
    }

    @Override
    protected int getTitle() {
        return R.string.preferences;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserLocationMethodText();
        setLocationItemVisibility(applicationDataManager.isEnabledLocation());
        // Listeners are attached on every resume because onPause detaches them.
        relativeLayoutFocusMode.setOnClickListener(view -> openFocusModeList());
        relativeLayoutDefaultGroup.setOnClickListener(view -> openDefaultGroupList());
        relativeLayoutLocationPart.setOnClickListener(view -> showLocationDialog());

        // Default Chat Group
        Contact contact = addressBookManager.getContact(settingsManager.getDefaultReplyContactId());
        // Falls back to a placeholder string when no contact matches the stored id; the focus-mode
        // label below does the same.
        textViewDefaultGroupValue.setText(contact != null ? contact.getDisplayName() : getString(R.string.non_selected_default_group));

        Contact focusModeContact = addressBookManager.getContact(settingsManager.getFocusModeContactId());
        textViewFocusModeValue.setText(focusModeContact != null ? focusModeContact.getDisplayName() : getString(R.string.non_selected_focus_mode));

        // Switching on saves the window flag and sets RECENT_CONTACT; switching off sets
        // DEFAULT_CONTACT. The listener is attached before setChecked, so if the stored state
        // differs from the switch's current state, restoring it fires the listener and writes the
        // same values back.
        switch7secondsWindow.setOnCheckedChangeListener((compoundButton, newVal) -> {
            settingsManager.set7SecondsWindow(newVal);
            settingsManager.setReplyMode(newVal ? ReplyMode.RECENT_CONTACT : ReplyMode.DEFAULT_CONTACT);
        });

        if (switch7secondsWindow != null)
            switch7secondsWindow.setChecked(settingsManager.get7SecondsWindow());

        relativeLayoutDefaultHomePage.setOnClickListener(v -> openDefaultHomepageDialog());

        setUserDefaultHomePageText();
    }

    @Override
    public void onPause() {
        super.onPause();
        relativeLayoutFocusMode.setOnClickListener(null);
        relativeLayoutLocationPart.setOnClickListener(null);
        switch7secondsWindow.setOnCheckedChangeListener(null);
    }

    private void openDefaultGroupList() {
        navigate(R.id.nav_default_group);
    }

    private void openFocusModeList() {
        navigate(R.id.nav_focus_mode);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
     */
    private void setLocationItemVisibility(boolean isLocation) {
        if (isLocation) {
            relativeLayoutLocationPart.setVisibility(View.VISIBLE);
        } else {
            relativeLayoutLocationPart.setVisibility(View.GONE);
        }
    }

    private void showLocationDialog() {
        // Opens the picker on the current method; the callback saves the chosen method, then
        // redraws the label.
        DialogHelper.showUserLocationMethodDialog(getContext(), settingsModel.getUserLocationMethod(),
                method -> {

                    settingsManager.setUserLocationMethod(method);
                    setUserLocationMethodText();
                });
    }

    private void setUserLocationMethodText() {
        // With no model yet, the label keeps whatever text it had.
        if (settingsModel == null)
            return;

        // values and optionsValues are parallel arrays: values[i] is the stored number and
        // optionsValues[i] is its label. If selectVal equals values[2], the label is
        // optionsValues[2]; if nothing matches, the label is left blank.
        int[] values = getResources().getIntArray(R.array.listValuesUserLocationMethod);
        String[] optionsValues = getResources().getStringArray(R.array.listArrayUserLocationMethod);
        int selectVal = settingsModel.getUserLocationMethod().get();
        String selectedStr = "";
        for (int i = 0; i < values.length; i++) {
            if (values[i] == selectVal) {
                selectedStr = optionsValues[i];
                break;
            }
        }
        textViewLocationValue.setText(selectedStr);
    }

    private void setUserDefaultHomePageText() {
        if (settingsModel == null)
            return;

        // Same parallel-array lookup as the location label, here for the home-page options.
        int[] values = getResources().getIntArray(R.array.listArrayHomepageOptionsValues);
        String[] optionsValues = getResources().getStringArray(R.array.listArrayHomepageOptions);
        int selectVal = settingsModel.getUserDefaultHomePage().get();
        String selectedStr = "";
        for (int i = 0; i < values.length; i++) {
            if (values[i] == selectVal) {
                selectedStr = optionsValues[i];
                break;
            }
        }
        textViewDefaultHomePageValue.setText(selectedStr);
    }

    private void openDefaultHomepageDialog() {
        // The callback saves the chosen option through SettingsManager and then refreshes the
        // label.
        dialogHelper.showDefaultHomepageOptionsDialog(getContext(), settingsModel.getUserDefaultHomePage(), option -> {

            settingsManager.setUserDefaultHomePage(option);
            setUserDefaultHomePageText();
        });
    }

    /**
     * As a sticky subscriber, this also receives the most recent event when it subscribes, so the
     * row matches an account that loaded earlier. MAIN delivery lets it change the view's
     * visibility.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIAccountLoadedEvent ev) {
        setLocationItemVisibility(ev.getAccount().getAccountSettings().isLocation());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UISettingsChangedEvent e) {
        settingsModel = e.getNewSettingsModel();
    }

}
