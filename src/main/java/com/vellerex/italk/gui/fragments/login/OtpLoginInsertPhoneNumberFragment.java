/*
 * Runs the login screen where the user enters a country calling code and a phone number, and keeps
 * Next enabled only while the code is a key of the table loaded from the CountryCodes string array
 * and the number is non-empty. Edits to either field flow through text watchers into
 * onCountryZipCodeChange or onTextChanges, which refresh the country label and the button state.
 * The country picker activity sends a code back through addParticipantResult. Next, or Done on
 * either keyboard, stores the number in phoneNumber and hands the code and number to the host's
 * LoginListener, or shows a no-connection dialog when the device is offline. afterViews must run
 * only once the view fields are bound, and inside it the tables are filled before any country code
 * text is set.
 */
package com.vellerex.italk.gui.fragments.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.PhoneCodesActivity_;
import com.vellerex.italk.gui.activities.SettingsActivity_;
import com.vellerex.italk.gui.activities.TechnicianSettingsActivity_;
import com.vellerex.italk.gui.fragments.GlanceContentFragment;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment_;
import com.vellerex.italk.gui.fragments.settings.WebViewFragment;
import com.vellerex.italk.gui.fragments.settings.WebViewFragment_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.MultiClickListener;
import com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView;
import com.pelberen.sdk.receivers.ConnectivityReceiver;

import java.util.Hashtable;

public class OtpLoginInsertPhoneNumberFragment extends GlanceContentFragment implements TermsAndPolicyTextView.TermsAndPolicyTextViewListener {
    public static final String TAG = OtpLoginInsertPhoneNumberFragment.class.getSimpleName();

    /**
     * The view fields below stay null until the subclass binds them in onViewChanged, and it
     * clears them again in onDestroyView.
     */
    EditText editTextPhoneNumber;

    ImageView spinnerCountry;

    EditText editTextCountyZipCode;

    Button buttonNext;

    TextView textViewCountry;
    TermsAndPolicyTextView termsAndPolicyTextView;
    View dummyFocusedItem;


    /**
     * Request code for the country picker, matched by case 2 in the subclass's onActivityResult.
     */
    private final int REQUEST_CHANGE_COUNTRY_CODE = 2;

    ServiceConnectionManager serviceConnectionManager;

    /**
     * Both tables are filled together by initializeCountryCodesTable: one maps a code to its
     * lowercased name, and the other maps that name back to the code.
     */
    private Hashtable<String, String> countryCodesToNameTable = new Hashtable<>();
    private Hashtable<String, String> countryNamesToCodeTable = new Hashtable<>();

    private LoginListener mListener;

    /**
     * Only the first tap on the phone field clears it, so a prefilled number is wiped once and the
     * user's later edits are kept; the flag is never reset for this instance.
     */
    private boolean isPhoneNumberAlreadyClicked = false;

    /**
     * Set on the UI thread in nextButtonClick before sendSms reads it, because the subclass runs
     * sendSms on a background thread.
     */
    String phoneNumber = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement LoginListener, or attaching fails at once with a
        // RuntimeException.
        if (context instanceof LoginListener) {
            mListener = (LoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement LoginListener");
        }
    }

    protected void afterViews() {
        // Setting text here fires the watchers that the subclass attached before calling this
        // method, so each setText below also runs enabledDisabledButtonNext.
        editTextPhoneNumber.requestFocus();
        setLastLoginPhoneNumber();
        // Must come before the country code is set, because that text change looks the code up in
        // countryCodesToNameTable to choose the label.
        initializeCountryCodesTable();
        String currentCountryCodeEntry = getCurrentCountryCode();
        // When the network country has no entry, the field keeps its current text.
        if (currentCountryCodeEntry != null)
            editTextCountyZipCode.setText(currentCountryCodeEntry);
        spinnerCountry.setOnClickListener(v -> showPhoneCodesActivity());
        textViewCountry.setOnClickListener(v -> showPhoneCodesActivity());

        editTextCountyZipCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && buttonNext.isEnabled()) {
                nextButtonClick();
                return true;
            }
            return false;
        });

        // Covers the case where neither setText above ran, so the button still starts in the right
        // state.
        enabledDisabledButtonNext();
        initSettingsBackDoor();
        initPhoneNumberEditText();
        termsAndPolicyTextView.setTermsAndPolicyTextViewListener(this);
        // Requested last, so when this view exists it takes focus from the phone field that asked
        // for focus first.
        if (dummyFocusedItem != null)
            dummyFocusedItem.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Click handlers live only between onResume and onPause, so taps do nothing while the
        // fragment is paused.
        buttonNext.setOnClickListener(v -> nextButtonClick());
        editTextPhoneNumber.setOnClickListener(v -> phoneNumberClick());
    }

    @Override
    public void onPause() {
        super.onPause();
        buttonNext.setOnClickListener(null);
        editTextPhoneNumber.setOnClickListener(null);
    }

    protected void onCountryZipCodeChange(CharSequence text) {
        // Empty text shows the choose-country prompt; a code missing from the table shows the
        // invalid-code message. For example, if "1" maps to "us", typing "1" shows "us".
        if (text == null || text.toString().isEmpty()) {
            textViewCountry.setText(getResources().getString(R.string.choose_country));
        } else {
            if (countryCodesToNameTable.containsKey(text.toString()))
                textViewCountry.setText(countryCodesToNameTable.get(text.toString()));
            else
                textViewCountry.setText(getResources().getString(R.string.not_valid_country_code));
        }
        enabledDisabledButtonNext();
    }

    protected void onTextChanges(CharSequence s) {
        enabledDisabledButtonNext();
    }

    protected void phoneNumberClick() {
        if (!isPhoneNumberAlreadyClicked)
            editTextPhoneNumber.getText().clear();
        isPhoneNumberAlreadyClicked = true;
    }

    protected void nextButtonClick() {
        phoneNumber = editTextPhoneNumber.getText().toString();
        sendSms();
    }

    protected void sendSms() {
        // In the subclass this method runs on a background thread, which is why the dialog is
        // built and shown through runOnUiThread.
        if (!ConnectivityReceiver.getIsConnectedToNetwork(getContext())) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
            dialogBuilder.setMessage(getString(R.string.NoConnectionDialogMEssage));
            dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    // The positive button exists only after show(), so it is styled here and
                    // checked for null first.
                    Button alertDialogOkBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    if (alertDialogOkBtn != null) {
                        alertDialogOkBtn.setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
                        alertDialogOkBtn.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                });
            }
            return;
        }
        // The listener is called with the code text and the captured number, and in the subclass
        // that call happens off the UI thread.
        if (mListener != null) {
            mListener.confirmPhoneNumber(editTextCountyZipCode.getText().toString(), phoneNumber);
        }
    }

    private boolean isCountryCodeValid() {
        if (editTextCountyZipCode.getText() == null)
            return false;
        String input = editTextCountyZipCode.getText().toString();
        if (input == null || input.isEmpty())
            return false;
        // The code is valid only if it appears exactly as a key in the table, so surrounding
        // spaces or a leading "+" fail the check unless the table key contains them.
        return countryCodesToNameTable.containsKey(input);
    }

    private boolean isPhoneNumberValid() {
        if (editTextPhoneNumber.getText() == null)
            return false;
        String inputPhone = editTextPhoneNumber.getText().toString();
        // Passes for any number of at least one character; the digits and length are not checked
        // further.
        return !(inputPhone == null || inputPhone.isEmpty()) && inputPhone.length() >= 1;
    }

    private void enabledDisabledButtonNext() {
        buttonNext.setEnabled(isCountryCodeValid() && isPhoneNumberValid());
    }

    private String getCurrentCountryCode() {
        // The network country ISO is lowercased so it can match the lowercased names stored as
        // keys in countryNamesToCodeTable.
        TelephonyManager tmanager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = tmanager.getNetworkCountryIso();
        if (networkCountryIso == null)
            return null;
        return countryNamesToCodeTable.get(networkCountryIso.toLowerCase());
    }

    private void initializeCountryCodesTable() {
        String[] countryCodes = getResources().getStringArray(R.array.CountryCodes);
        for (String countryCode : countryCodes) {
            if (countryCode == null || countryCode.isEmpty())
                continue;
            String countryCodeKey, countryCodeValue;

            // Each entry splits at its first comma into code and name; for example "1,us" gives
            // key "1" and value "us". A later entry with the same code or the same name overwrites
            // the earlier one.
            countryCodeKey = countryCode.substring(0, countryCode.indexOf(','));
            countryCodeValue = countryCode.substring(countryCode.indexOf(',') + 1, countryCode.length());

            // Entries with an empty code or an empty name are skipped, so neither table stores an
            // empty key.
            if (countryCodeValue == null || countryCodeValue.isEmpty() || countryCodeKey == null || countryCodeKey.isEmpty())
                continue;
            countryCodesToNameTable.put(countryCodeKey, countryCodeValue.toLowerCase());
            countryNamesToCodeTable.put(countryCodeValue.toLowerCase(), countryCodeKey);
        }
    }

    private void showPhoneCodesActivity() {
        PhoneCodesActivity_.intent(this).startForResult(REQUEST_CHANGE_COUNTRY_CODE);

    }

    // Seven taps on the header open the password dialog for the hidden settings screens.
    private void initSettingsBackDoor() {
        View fragmentView = getView();
        if (fragmentView != null) {
            View v = fragmentView.findViewById(R.id.textViewOptHeader);
            // Turning off sound effects keeps the hidden taps silent.
            v.setSoundEffectsEnabled(false);
            v.setOnClickListener(new MultiClickListener(7) {
                @Override
                public void onRequiredClicksReached() {
                    showPasswordAppSettingsDialog();
                }
            });
        }
    }

    private void showPasswordAppSettingsDialog() {
        final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogLayout = inflater.inflate(R.layout.dialog_show_settings, null);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        });
        dialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String password = ((EditText) dialogLayout.findViewById(R.id.TextViewPassword)).getText().toString();
            // An empty password opens nothing; the dialog still closes, because builder buttons
            // dismiss the dialog after their handler runs.
            if (TextUtils.isEmpty(password)) {
                return;
            }
            String appSettingsPassword = getString(R.string.settings_password);
            String technicianPassword = getString(R.string.technician_settings_password);

            // The entered text is compared with two string resources; a text that matches neither
            // just closes the dialog.
            if (password.equals(appSettingsPassword))
                SettingsActivity_.intent(getActivity()).start();
            else if (password.equals(technicianPassword))
                TechnicianSettingsActivity_.intent(getActivity()).start();
            dialog.cancel();
        });

        final androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Taps outside the dialog do not close it, so it closes only through its two buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        // getButton returns the buttons only after show(), so they are coloured after the call
        // above.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
    }

    private void initPhoneNumberEditText() {
        editTextPhoneNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && buttonNext.isEnabled()) {
                nextButtonClick();
                return true;
            }
            return false;
        });
    }

    private void setLastLoginPhoneNumber() {
        // With no bound service yet, the phone field keeps whatever text it already has.
        if (serviceConnectionManager.getBoundService() == null)
            return;
        String lastLoginPhoneNumber = serviceConnectionManager.getBoundService().getSettingsService().getLastLoginPhoneNumber();
        editTextPhoneNumber.setText(lastLoginPhoneNumber);
    }

    public void updatePhoneCountryNumber(String data) {
        if (data != null && !data.isEmpty()) {
            // Setting the text fires the code watcher, which updates the country label and the
            // button state.
            editTextCountyZipCode.setText(data);
        }
    }

    /**
     * resultCode is not checked; any returned intent with a non-empty COUNTRY_CODE extra replaces
     * the code.
     */
    protected void addParticipantResult(int resultCode, Intent data) {
        if (data == null)
            return;
        String data1 = data.getStringExtra("COUNTRY_CODE");
        if (data1 != null && !data1.isEmpty()) {
            updatePhoneCountryNumber(data1);
        }
    }

    @Override
    public void onPrivacyPolicyClick() {
        SettingsContainerFragment settingsContainerFragment = SettingsContainerFragment_.builder().graphResId(R.navigation.nav_graph_privacy).build();
        // Both links replace the placeholder container and add the change to the back stack, so
        // Back returns to this screen.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.placeholder, settingsContainerFragment, SettingsContainerFragment.TAG).addToBackStack(SettingsContainerFragment.TAG);
        transaction.commit();
    }

    @Override
    public void onTermsClick() {
        WebViewFragment webViewFragment = WebViewFragment_.builder().title(R.string.terms_and_conditions).rawResId(R.raw.terms_of_use).build();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.placeholder, webViewFragment, WebViewFragment.TAG).addToBackStack(WebViewFragment.TAG);
        transaction.commit();
    }
}
