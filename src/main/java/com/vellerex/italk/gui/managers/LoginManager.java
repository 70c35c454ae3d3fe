/*
 * Forwards login, logout, exit and one-time-password calls to the bound service's login service.
 * It also clears the settings-visibility flags on logout and when the server deactivates the
 * connection. Each call that needs the service first checks that one is bound, and otherwise
 * returns a neutral result: a None state, null, false, or nothing at all. The instance registers
 * for events in its constructor.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.events.UIConnectionDeactivatedFromServerEvent;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.models.LoginMetaData;
import com.pelberen.sdk.models.LoginType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginManager
{
    private final String TAG = LoginManager.class.getSimpleName();

    ApplicationDataManager applicationDataManager;
    ServiceConnectionManager serviceConnectionManager;

    public LoginManager()
    {
        EventBus.getDefault().register(this);
    }

    public LoginState getLoginState()
    {
        // With no bound service this returns LoginState.None rather than null, so callers can
        // switch on the result directly.
        if(serviceConnectionManager.getBoundService() == null)
            return LoginState.None;

        return serviceConnectionManager.getBoundService().getLoginService().getLoginState();
    }

    public LoginReason getLoginReason()
    {
        if(serviceConnectionManager.getBoundService() == null)
            return LoginReason.None;

        return serviceConnectionManager.getBoundService().getLoginService().getLoginReason();
    }

    public LoginMetaData getLoginMetaData()
    {
        if(serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getLoginService().getLoginMetaData();
    }

    public boolean isImeiLogin()
    {
        if(serviceConnectionManager.getBoundService() == null)
            return false;

        return serviceConnectionManager.getBoundService().getLoginService().getIsImeiLogin();
    }


    public void login(String userName, String password)
    {
        if(serviceConnectionManager.getBoundService() == null)
            return;

        serviceConnectionManager.getBoundService().getLoginService().login(userName,password);
    }

    public void login()
    {
        if(serviceConnectionManager.getBoundService() == null)
            return;

        serviceConnectionManager.getBoundService().getLoginService().login();
    }


    /**
     * The local flags and sticky events are cleared before the service check, so they are reset
     * even when no service is bound and false is returned.
     */
    public boolean logout()
    {
        applicationDataManager.setShowSettings(false);
        applicationDataManager.setShowTechnicianSettings(false);
        // This drops every sticky event on the default bus, so subscribers that register later
        // receive none of the state posted before logout.
        EventBus.getDefault().removeAllStickyEvents();

        if(serviceConnectionManager.getBoundService() == null)
            return false;

        serviceConnectionManager.getBoundService().logout(true);

        // true only reports that a bound service was found and asked to log out.
        return true;
    }


    /**
     * Unlike logout, exit leaves the settings flags and sticky events as they are.
     */
    public boolean exit()
    {
        if(serviceConnectionManager.getBoundService() == null)
            return false;

        serviceConnectionManager.getBoundService().exit();

        return true;
    }

    public void requestOtp(String phoneNumber) {

        if(serviceConnectionManager.getBoundService() == null)
            return;

        serviceConnectionManager.getBoundService().getLoginService().requestOtp(phoneNumber);

    }

    public LoginType getLoginType(){

        if(serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getLoginService().getLoginType();
    }

    public void setVerificationId(String varificationId) {

        if(serviceConnectionManager.getBoundService() == null)
            return;

        serviceConnectionManager.getBoundService().getLoginService().setVerificationId(varificationId);
    }


    @Subscribe
    public void onEvent(UIConnectionDeactivatedFromServerEvent uiConnectionDeactivatedFromServerEvent)
    {
        // Performs the same flag reset as the start of logout, without touching sticky events or
        // the service.
        applicationDataManager.setShowSettings(false);
        applicationDataManager.setShowTechnicianSettings(false);
    }


}
