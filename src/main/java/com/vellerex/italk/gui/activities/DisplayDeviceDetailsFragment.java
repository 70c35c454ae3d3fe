/*
 * Shows the device IMEI from LoginService metadata. Pressing the next button disables it, shows
 * the host activity's connecting dialog and starts a login, and any login state change event
 * closes the dialog and re-enables the button.
 */
package com.vellerex.italk.gui.activities;

import android.widget.Button;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.fragments.BaseFragment;
import com.vellerex.italk.service.generalService.LoginService;
import com.pelberen.sdk.models.LoginMetaData;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * displays the imei device detail of the current device
 */
public class DisplayDeviceDetailsFragment extends BaseFragment {

    public static final String TAG = "DisplayDeviceDetailsFragment";

    TextView imeiTextView = null;

    TextView imsiTextView = null;

    Button buttonNext = null;

    LoginService loginService;

    public void afterViews(){
        final LoginMetaData loginMetaData = loginService.getLoginMetaData();
        imeiTextView.setText(getString(R.string.imei, loginMetaData.getImei()));
        buttonNext.setOnClickListener(view -> login());
    }

    protected void login(){
        onConnecting();
        loginService.login();
    }

    protected void onConnecting() {
        // The host must be an OtpActivity for the cast that follows.
        buttonNext.setEnabled(false);
        ((OtpActivity)getActivity()).showConnectingDialog();
    }

    /**
     * Because the subscription is sticky, the last posted event is also delivered on registration,
     * and it ends the connecting state whatever the new login state is.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UIOnLoginStateChangeEvent event) {
        ((OtpActivity)getActivity()).dismissConnectingDialog();
        buttonNext.setEnabled(true);
    }


}
