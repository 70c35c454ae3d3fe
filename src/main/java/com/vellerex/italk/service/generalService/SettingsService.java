/*
 * Keeps the app's settings in two Android SharedPreferences files and mirrors them into one cached
 * AppSettings object. initialize opens the default preferences file and a private per-user file,
 * clears the default file when the installed version code differs from the saved one, fills in XML
 * defaults, then reads every key of both files into a fresh AppSettings, user file last. Setters
 * write one key with a synchronous commit, and most then call refreshSettings, which runs both
 * files through updateSharedPrefValue and, if any entry reports a change, passes new and old
 * snapshots to the SettingsChangedListener. Event-bus handlers rerun the refresh on registration
 * changes and clear stored contact ids whose groups were removed. context must be set and
 * initialize called first, since most paths return early or use the files it opens.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.vellerex.italk.gui.models.MapStyleType;
import com.vellerex.italk.iTalkApp;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.models.EnvironmentType;
import com.vellerex.italk.service.models.LanguageType;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.HomepageOption;
import com.pelberen.sdk.models.LoginType;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.ReplyMode;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.sip.PttType;
import com.pelberen.sdk.models.sip.SipStack;
import com.pelberen.sdk.models.sip.TransportType;
import com.pelberen.sdk.models.sip.VideoMaxBandWidth;
import com.pelberen.sdk.models.userProfile.CallsMode;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SettingsService {
    private static final String TAG = "SettingsService";

    /**
     * Package-private and never assigned in this class; it must be set before initialize, which
     * uses it to open both preference files and to look up the key strings that most methods here
     * read and write.
     */
    Context context;
    /**
     * Default preferences file. Holds environment, SIP, login type and version-tracking keys;
     * resetToDefaultIfNecessary clears it completely whenever the installed version code changes,
     * so anything written here, including what setEnvironment stores, is lost on an upgrade.
     */
    private SharedPreferences appSharedPreferences;
    /**
     * Private per-user file named by a string resource. Holds tokens, credentials, audio levels
     * and per-user choices; clearUserSettings empties it, and a few getters open it lazily when it
     * is still null.
     */
    private SharedPreferences userSharedPreferences;
    /**
     * Cached view of both files. Null until initialize; refreshSettings and updateSharedPrefValue
     * do nothing while it is null, and getAppSettings hands out this same instance rather than a
     * snapshot.
     */
    private AppSettings appSettings;
    /**
     * Receives change snapshots from refreshSettings and the upgrade call from
     * resetToDefaultIfNecessary; it is assigned at the start of initialize, before the reset can
     * run.
     */
    private SettingsChangedListener listener;

    /**
     * Protected, so only this package or a subclass creates it. Registering here lets the sticky
     * RegistrationStateChangedEvent handler run at once with the last posted event; that is
     * harmless because refreshSettings returns while the files and appSettings are still null.
     */
    protected SettingsService() {

        ServiceEventBusProvider.get().register(this);
    }

    /**
     * Sets up the preference files once and rebuilds the cache on every call. Returns a separate
     * AppSettings constructed from the cached one, so the caller's object and the one
     * refreshSettings keeps updating are different instances.
     */
    @SuppressWarnings("ConstantConditions")
    public AppSettings initialize(SettingsChangedListener settingsChangedListener) {

        // Assigned first so that resetToDefaultIfNecessary, reached below, can report an upgrade
        // to this listener; a later call still replaces the listener even though the file setup is
        // then skipped.
        listener = settingsChangedListener;

        // Only the first call opens the files, runs the version reset and applies defaults; later
        // calls go straight to rebuilding appSettings from the files already open.
        if (appSettings == null) {

            appSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            userSharedPreferences = context.getSharedPreferences(context.getString(R.string.UserSharedPreferencesFileKey), Context.MODE_PRIVATE);

            // Must run before the setDefaultValues calls: when the version changed it empties the
            // default file, and the calls below then write the XML defaults back into the emptied
            // file.
            resetToDefaultIfNecessary();

            // With readAgain set to true each XML's defaults are applied again, filling keys that
            // have no value and keeping values already stored. All eight calls write into the
            // default file, not the user file.
            PreferenceManager.setDefaultValues(context, R.xml.preferences_audio, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_video, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_sip, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_general, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_network, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_otp, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_ptt, true);
            PreferenceManager.setDefaultValues(context, R.xml.preferences_location, true);
        }

        // A fresh object, so a key absent from both files keeps what the AppSettings constructor
        // gives it instead of a value left over from an earlier initialize.
        appSettings = new AppSettings();

        // The change flags from updateSharedPrefValue are ignored here, so initial loading never
        // notifies the listener. The user file is read second, so for a key present in both files
        // the user file's value is the one that remains.
        readSharedPreferenceValue(appSharedPreferences);
        readSharedPreferenceValue(userSharedPreferences);

        return new AppSettings(appSettings);
    }

    /**
     * Returns the live cached instance that refreshSettings mutates in place; the snapshots passed
     * to onSettingsChange and the object returned by initialize are separate objects that do not
     * move with later refreshes.
     */
    public AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * Both flags are read from the cache, not from the files, so they reflect the state as of the
     * last initialize or refresh.
     */
    public boolean isMessagingEnabled() {
        return appSettings.getEnableMessaging();
    }

    public boolean isAttachmentsEnabled() {
        return appSettings.getEnableAttachments();
    }

    /**
     * True both while the default file isn't open and when the key is absent. The key lives in the
     * default file, so after each version change clears that file it reads true again until set.
     */
    public boolean getUserCanDelayMandatoryUpdate() {

        if (appSharedPreferences == null) {
            return true;
        }

        return appSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_user_can_delay_mandatory_update), true);
    }
    /**
     * True when the user file isn't open or the key is absent; setPttHomeIsExpanded writes it.
     */
    public boolean getPttHomeIsExpanded()
    {
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_ptt_home_is_expanded), true);
    }

    /**
     * The two fallbacks differ: true while the user file isn't open, false once it is open but the
     * key was never written. The mic, camera and storage getters below default to true in both
     * cases.
     */
    public boolean getIsFirstLocationPermissionRequest()
    {
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_first_location_permission_request), false);
    }

    /**
     * Writes the user file with a synchronous commit and, unlike most setters here, doesn't call
     * refreshSettings; the mic, camera, storage and overlay permission setters below behave the
     * same way.
     */
    public void setFirstLocationPermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_is_first_location_permission_request), userAnswer);

    }

    public void setIsFirstMicPermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_is_first_mic_permission_request), userAnswer);
    }
    public void setIsFirstCameraPermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_is_first_camera_permission_request), userAnswer);
    }
    public void setIsFirstStoragePermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_is_first_storage_permission_request), userAnswer);
    }

    /**
     * Unlike the other permission flags this one is kept in the default file, so it is cleared by
     * every version change rather than by clearUserSettings.
     */
    public void setIsFirstOverlayNotificationPermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(appSharedPreferences, context.getString(R.string.key_pref_is_first_overlay_notification_permission_request), userAnswer);
    }


    /**
     * Returns true both when the user file isn't open and when the key was never set, so the first
     * request is assumed until setIsFirstMicPermissionRequest stores an answer; the camera and
     * storage getters follow the same rule.
     */
    public boolean getIsFirstMicPermissionRequest(){
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_first_mic_permission_request), true);
    }
    public boolean getIsFirstCameraPermissionRequest(){
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_first_camera_permission_request), true);
    }

    public boolean getIsFirstStoragePermissionRequest(){
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_first_storage_permission_request), true);
    }

    /**
     * Reads the default file: true while it isn't open, false once it is open and the key is
     * absent, which is also the state right after a version change has cleared that file.
     */
    public boolean getIsFirstOverlayNotificationPermissionRequest()
    {
        if (appSharedPreferences == null) {
            return true;
        }
        return appSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_first_overlay_notification_permission_request), false);

    }

    /**
     * Stores the source as its int code; the audio-source branch of updateSharedPrefValue accepts
     * this key only as an Integer and rebuilds the AudioSource from it, and the refresh that
     * follows pushes the change to the listener.
     */
    public void setLastAudioSource(AudioSource audioSource)
    {
        setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_last_audio_source), audioSource.get());
        refreshSettings();

    }

    /**
     * Returns the string stored by setLastSelfCenterLocation, or null when the user file isn't
     * open or nothing was stored.
     */
    public String getLastSelfCenterLocation()
    {
        if (userSharedPreferences == null) {
            return null;
        }

        return userSharedPreferences.getString(context.getResources().getString(R.string.key_pref_last_self_center_location), null);
    }

    /**
     * The login type is stored as a decimal string, the form setLoginType and setEnvironment
     * write. With the default file open but the key absent, "0" is parsed; a stored value that
     * isn't a number makes Integer.parseInt throw NumberFormatException.
     */
    public LoginType getPrefLoginType()
    {
        if (appSharedPreferences == null) {
            return LoginType.User_and_password;
        }

        return LoginType.fromValue(Integer.parseInt(appSharedPreferences.getString(context.getResources().getString(R.string.key_pref_login_type), "0")));
    }

    /**
     * Re-syncs the cache with both files and tells the listener once if anything changed. It
     * snapshots appSettings, applies every entry of the default file and then the user file
     * through updateSharedPrefValue, and on any reported change passes a second snapshot as new
     * and the first as old.
     */
    public void refreshSettings() {

        boolean isChanged = false;

        // All three exist only after initialize has run; events or setters arriving earlier end
        // here without touching the cache or notifying anyone.
        if (appSharedPreferences == null || appSettings == null || userSharedPreferences == null) {
            return;
        }

        // Constructed before any update, so the old snapshot holds the values as they stood when
        // this call began.
        AppSettings oldSettings = new AppSettings(appSettings);

        Map<String, ?> sharedPrefValues = appSharedPreferences.getAll();
        for (Map.Entry<String, ?> sharedPrefValue : sharedPrefValues.entrySet()) {
            // Every entry is applied even after one reports a change, since stopping early would
            // leave later keys stale in the cache. An entry whose key matches no branch also
            // counts as a change, because updateSharedPrefValue ends with return true.
            if (updateSharedPrefValue(sharedPrefValue.getKey(), sharedPrefValue.getValue())) {
                isChanged = true;
            }
        }

        sharedPrefValues.clear();

        // The user file is applied second, so a key present in both files ends with the user
        // file's value, matching the load order in initialize.
        sharedPrefValues = userSharedPreferences.getAll();
        for (Map.Entry<String, ?> sharedPrefValue : sharedPrefValues.entrySet()) {
            if (updateSharedPrefValue(sharedPrefValue.getKey(), sharedPrefValue.getValue())) {
                isChanged = true;
            }
        }

        // The listener is called only when at least one entry reported a change during this pass.
        if (!isChanged) {
            return;
        }

        // A second object is needed because appSettings keeps changing on later refreshes; the
        // listener receives two objects constructed before and after this pass.
        AppSettings newSettings = new AppSettings(appSettings);

        listener.onSettingsChange(newSettings, oldSettings);

    }

    /**
     * Writes the server addresses, login type, OTP settings, session timeout and architecture flag
     * for one environment into the default file, then refreshes. The environment type key itself
     * isn't written here, and because the default file is cleared on a version change these values
     * are gone after an upgrade until written again.
     */
    @SuppressWarnings("ConstantConditions")
    public void setEnvironment(EnvironmentType environmentType) {

        // Obtained before the switch, but nothing is written until the puts that follow it, so
        // every environment value lands in a single commit.
        SharedPreferences.Editor editor = appSharedPreferences.edit();

        // Shared defaults; each case overrides only what differs. For example PCL_PROD sets no
        // messaging URL and keeps this default one, while DEV and the default branch keep
        // application ID "299" and a session timeout of "8".
        LoginType loginType = LoginType.Auto;
        // Has no initial value; every case, including default, assigns it, and Java's
        // definite-assignment check rejects the code if a case doesn't, which protects the
        // transportType.get() call below.
        TransportType transportType;
        // No case changes the registrar domain, so every environment writes this same value.
        String transportDomain = "platform.example";
        String transportProxy = null;
        // Only PCL_OLD and PCL_OLD_LAB keep this port; every other case, default included, sets
        // its own.
        String proxyPort = "5061";
        String pttWebSocketUrl = null;
        String pttXmppUrl = "https://xmpp.ptt.operator.example:5222";
        String pttAuthenticationUrl = null;
        String pttHttpGetOtpUrl = null;
        String otpApplicationID = "299";
        // The three login URLs are overridden only by PCL_OLD_LAB; every other environment writes
        // these defaults.
        String pttValidateMSISDNUrl = "https://login.operator.example/api/SendOTP";
        String pttUserTokenUrl = "https://login.operator.example/api/GetTokenByOTP";
        String pttAccessTokenUrl = "https://login.operator.example/api/Auth2User";
        // Stored as a string because the session-timeout branch of updateSharedPrefValue parses it
        // with Integer.parseInt; PCL_OLD and PCL_OLD_LAB raise it from 8 to 30.
        String sessionTimeout = "8";
        // Only PCL_OLD and PCL_OLD_LAB turn this off.
        boolean useNewArchitecture = true;

        // An environment value with no case of its own falls to the default branch at the end.
        switch (environmentType) {
            case INTEL: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "310";
                transportType = TransportType.TLS;
                transportProxy = "tenant1-proxy.platform.example";
                pttWebSocketUrl = "https://tenant1-wss.platform.example";
                pttAuthenticationUrl = "https://tenant1-auth.platform.example";
                pttHttpGetOtpUrl = "https://tenant1-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://tenant1-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            case AWS: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "310";
                transportType = TransportType.TLS;
                transportProxy = "aws-proxy.platform.example";
                pttWebSocketUrl = "https://aws-wss.platform.example";
                pttAuthenticationUrl = "https://aws-auth.platform.example";
                pttHttpGetOtpUrl = "https://admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://aws-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            case STAGE: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "310";
                transportType = TransportType.TLS;
                transportProxy = "stage-proxy.platform.example";
                pttWebSocketUrl = "https://stage-wss.platform.example";
                pttAuthenticationUrl = "https://stage-auth.platform.example";
                pttHttpGetOtpUrl = "https://stage-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://stage-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            case TOKYO: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "310";
                transportType = TransportType.TLS;
                transportProxy = "aws-tokyo-proxy.platform.example";
                pttWebSocketUrl = "https://aws-tokyo-wss.platform.example";
                pttAuthenticationUrl = "https://aws-tokyo-auth.platform.example";
                pttHttpGetOtpUrl = "https://aws-tokyo-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://aws-tokyo-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            case JOEY: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "293";
                transportType = TransportType.TLS;
                transportProxy = "tenant2-proxy.platform.example";
                pttWebSocketUrl = "https://tenant2-wss.platform.example";
                pttAuthenticationUrl = "https://tenant2-auth.platform.example";
                pttHttpGetOtpUrl = "https://tenant2-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://tenant2-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            // Here the WebSocket, authentication and messaging URLs use plain http with explicit
            // ports, while the OTP page stays on https; the other environments use https
            // throughout.
            case IDF: {
                loginType = LoginType.OTP_FIRE_BASE;
                otpApplicationID = "293";
                transportType = TransportType.TLS;
                transportProxy = "10.108.2.104";
                proxyPort = "50061";
                pttWebSocketUrl = "http://10.108.2.104:8090";
                pttAuthenticationUrl = "http://10.108.2.104:8096";
                pttHttpGetOtpUrl = "https://10.108.2.104:8080/recaptcha-v2.html";
                pttXmppUrl = "http://10.108.2.104:5222";

            }
            break;
            // The four PCL cases use LoginType.OTP_PCL; every other case, default included, uses
            // OTP_FIRE_BASE.
            case PCL_PROD: {
                loginType = LoginType.OTP_PCL;
                otpApplicationID = "312";
                transportType = TransportType.TLS;
                transportProxy = "proxy.ptt.operator.example";
                pttWebSocketUrl = "https://wss.ptt.operator.example";
                pttAuthenticationUrl = "https://auth.ptt.operator.example";
                pttHttpGetOtpUrl = "https://admin.ptt.operator.example/recaptcha-v2.html";
                proxyPort = "50061";
            }
            break;
            case PCL_STAGE: {
                loginType = LoginType.OTP_PCL;
                otpApplicationID = "314";
                transportType = TransportType.TLS;
                transportProxy = "stage-proxy.ptt.operator.example";
                pttWebSocketUrl = "https://stage-wss.ptt.operator.example";
                pttAuthenticationUrl = "https://stage-auth.ptt.operator.example";
                pttHttpGetOtpUrl = "https://stage-admin.ptt.operator.example/recaptcha-v2.html";
                pttXmppUrl = "https://stage-xmpp.ptt.operator.example:5222";
                proxyPort = "50061";
            }
            break;
            // Trace for PCL_OLD: login type OTP_PCL, application ID "297", timeout "30", proxy
            // port stays "5061", messaging URL stays at the shared default, and useNewArchitecture
            // is written as false.
            case PCL_OLD: {
                loginType = LoginType.OTP_PCL;
                otpApplicationID = "297";
                sessionTimeout = "30";
                transportType = TransportType.TLS;
                transportProxy = "sbc.ptt.operator-net.example";
                pttWebSocketUrl = "https://ptt-wss.operator.example:8090";
                pttAuthenticationUrl = "https://ptt-auth.operator.example:8096";
                pttHttpGetOtpUrl = "https://ptt-adm.operator.example:8096/recaptcha-v2.html";
                useNewArchitecture = false;
            }
            break;
            // The only case that overrides the three login URLs, besides also setting its own
            // messaging URL and the old-architecture values shared with PCL_OLD.
            case PCL_OLD_LAB: {
                loginType = LoginType.OTP_PCL;
                otpApplicationID = "302";
                sessionTimeout = "30";
                transportType = TransportType.TLS;
                transportProxy = "sbc.ptt.lab.operator-net.example";
                pttWebSocketUrl = "https://ptt-wss-lab.operator.example";
                pttAuthenticationUrl = "https://ptt-auth-lab.operator.example";
                pttHttpGetOtpUrl = "https://ptt-adm-lab.operator.example/recaptcha-v2.html";
                pttValidateMSISDNUrl = "https://login-stg.operator.example/api/SendOTP";
                pttUserTokenUrl = "https://login-stg.operator.example/api/GetTokenByOTP";
                pttAccessTokenUrl = "https://login-stg.operator.example/api/Auth2User";
                pttXmppUrl = "https://xmpp-lab.ptt.operator.example:5222";
                useNewArchitecture = false;
            }
            break;
            case DEV: {
                loginType = LoginType.OTP_FIRE_BASE;
                transportType = TransportType.TLS;
                transportProxy = "dev-proxy.platform.example";
                pttWebSocketUrl = "https://dev-wss.platform.example";
                pttAuthenticationUrl = "https://dev-auth.platform.example";
                pttHttpGetOtpUrl = "https://dev-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://dev-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
            default: {
                loginType = LoginType.OTP_FIRE_BASE;
                transportType = TransportType.TLS;
                transportProxy = "test-proxy.platform.example";
                pttWebSocketUrl = "https://test-wss.platform.example";
                pttAuthenticationUrl = "https://test-auth.platform.example";
                pttHttpGetOtpUrl = "https://test-admin.platform.example/recaptcha-v2.html";
                pttXmppUrl = "https://test-xmpp.platform.example:5222";
                proxyPort = "50061";
            }
            break;
        }

        // Enum settings go in as decimal strings of their codes, matching the Integer.parseInt
        // calls in updateSharedPrefValue for the login type and transport type keys.
        editor.putString(context.getString(R.string.key_pref_login_type), String.valueOf(loginType.get()));
        editor.putString(context.getString(R.string.key_pref_registrar_transport_type), String.valueOf(transportType.get()));
        editor.putString(context.getString(R.string.key_pref_registrar_domain), transportDomain);
        editor.putString(context.getString(R.string.key_pref_proxy_domain), transportProxy);
        editor.putString(context.getString(R.string.key_pref_proxy_port), proxyPort);
        editor.putString(context.getString(R.string.key_pref_wss_url), pttWebSocketUrl);
        editor.putString(context.getString(R.string.key_pref_messaging_url), pttXmppUrl);
        editor.putString(context.getString(R.string.key_pref_request_wb_auth_url), pttAuthenticationUrl);
        editor.putString(context.getString(R.string.key_pref_request_http_otp_url), pttHttpGetOtpUrl);
        editor.putString(context.getString(R.string.key_pref_request_otp_url), pttValidateMSISDNUrl);
        editor.putString(context.getString(R.string.key_pref_request_user_token_url), pttUserTokenUrl);
        editor.putString(context.getString(R.string.key_pref_request_access_token_url), pttAccessTokenUrl);
        editor.putString(context.getString(R.string.key_pref_otp_application_id), otpApplicationID);
        editor.putString(context.getString(R.string.key_pref_session_timeout), sessionTimeout);
        editor.putBoolean(context.getString(R.string.key_pref_use_new_architecture), useNewArchitecture);

        // commit is synchronous, so refreshSettings below reads the values just written, and the
        // listener gets old and new endpoints in a single notification.
        editor.commit();

        refreshSettings();
    }

    /**
     * Fallbacks differ as for the location flag: true while the user file isn't open, false when
     * the key is absent; the connectivity getter below follows the same rule.
     */
    public boolean getIsVoiceLowBatteryIndicationEnabled() {

        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_voice_low_battery_indication_enabled), false);
    }


    /**
     * Both voice-indication setters write the user file without refreshing; their values are read
     * back through the getters, which go to the file directly.
     */
    public void setIsVoiceConnectivityIndicationEnabled(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_voice_connectivity_indication_enabled), value);
    }
    public void setIsVoiceLowBatteryIndicationEnabled(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_voice_low_battery_indication_enabled), value);
    }

    public boolean getIsVoiceConnectivityIndicationEnabled() {

        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_voice_connectivity_indication_enabled), false);
    }


    /**
     * Writes the user file only, with no refresh; updateSharedPrefValue does handle this key, so
     * the cached login phone number picks up the new value on the next refresh triggered
     * elsewhere.
     */
    public void setUserPhoneNumber(String phoneNumber) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_login_phone_number), phoneNumber);
    }


    public void setUserCountryCode(String countryCode) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_login_country_code), countryCode);
    }

    /**
     * These four setters each write one user-file key through a private helper and then refresh,
     * so the cache and the listener see the change at once.
     */
    public void setAutoPlayOnBluetooth(boolean value) {
        setAutoPlayOnBluetoothFlagLogic(value);

        refreshSettings();
    }

    public void setSoundBoost(boolean value) {
        setSoundBoostFlagLogic(value);

        refreshSettings();
    }

    public void setIndicationPTT_In(boolean value) {
        setPlayIndicationPTT_In(value);

        refreshSettings();
    }

    public void setIndicationPTT_Out(boolean value) {
        setPlayIndicationPTT_Out(value);

        refreshSettings();
    }

    /**
     * Stores the id as a string and refreshes; an empty string is what clearUserSettings and the
     * ContactsRemovedEvent handler write to clear it.
     */
    public void setDefaultReplyContactId(String contactId) {

        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_default_reply_contact_id), contactId);

        refreshSettings();
    }

    public void setFocusModeContactId(String contactId) {

        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_focus_mode_contact_id), contactId);

        refreshSettings();
    }

    /**
     * The two values go in as separate commits before one refresh; neither key has a branch in
     * updateSharedPrefValue, so each still reports a change during that refresh.
     */
    public void setUserNameAndPassword(String userName, String password) {
        setUserNameAndPasswordLogic(userName, password);

        refreshSettings();
    }

    /**
     * Kept in the default file, so it returns to its true fallback after each version change
     * clears that file.
     */
    public void setUserCanDelayMandatoryUpdate(boolean userAnswer) {

        setSharedPreferencesBooleanValue(appSharedPreferences, context.getString(R.string.key_pref_user_can_delay_mandatory_update), userAnswer);
    }


    /**
     * No refresh follows: this key has no branch in updateSharedPrefValue and isn't part of the
     * cached settings.
     */
    public void setLastSelfCenterLocation(String lastSelfCenterLocationJson) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_last_self_center_location), lastSelfCenterLocationJson);
    }

    /**
     * Token and display name are stored without a refresh; their getters read the file directly.
     */
    public void setUserToken(String value) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_user_token), value);
    }

    public void setUserDisplayName(String value) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_user_display_name), value);
    }

    /**
     * Works even before initialize, as long as context is set, because it opens the user file
     * itself when needed. Returns null when the key was never written, which differs from an empty
     * string; after clearUserSettings the key holds "" and this returns "".
     */
    public String getUserDisplayName() {

        if (context == null) {
            return null;
        }

        if (userSharedPreferences == null) {
            userSharedPreferences = context.getSharedPreferences(context.getString(R.string.UserSharedPreferencesFileKey), Context.MODE_PRIVATE);
        }

        // contains separates never-set from set-to-empty, so the default passed to getString below
        // only matters if the key vanishes between the two calls.
        if (!userSharedPreferences.contains(context.getString(R.string.key_pref_user_display_name))) {
            return null;
        }

        return userSharedPreferences.getString(context.getString(R.string.key_pref_user_display_name), "");
    }


    /**
     * Same lazy opening and null-versus-empty rule as getUserDisplayName; the country-code getter
     * below works the same way.
     */
    public String getUserPhoneNumber() {
        if (context == null) {
            return null;
        }

        if (userSharedPreferences == null) {
            userSharedPreferences = context.getSharedPreferences(context.getString(R.string.UserSharedPreferencesFileKey), Context.MODE_PRIVATE);
        }

        if (!userSharedPreferences.contains(context.getString(R.string.key_pref_login_phone_number))) {
            return null;
        }

        return userSharedPreferences.getString(context.getString(R.string.key_pref_login_phone_number), "");

    }

    public String getUserCountryCode() {

        if (context == null) {
            return null;
        }

        if (userSharedPreferences == null) {
            userSharedPreferences = context.getSharedPreferences(context.getString(R.string.UserSharedPreferencesFileKey), Context.MODE_PRIVATE);
        }

        if (!userSharedPreferences.contains(context.getString(R.string.key_pref_login_country_code))) {
            return null;
        }

        return userSharedPreferences.getString(context.getString(R.string.key_pref_login_country_code), "");


    }

    /**
     * Unlike the lazy getters above, the name, password and token getters return "" while the user
     * file isn't open instead of opening it.
     */
    public String getUserName() {
        if (userSharedPreferences == null) {
            return "";
        }
        return userSharedPreferences.getString(context.getString(R.string.key_pref_user_name), "");
    }

    public String getPassword() {
        if (userSharedPreferences == null) {
            return "";
        }
        return userSharedPreferences.getString(context.getString(R.string.key_pref_password), "");
    }

    public String getUserToken() {

        if (userSharedPreferences == null) {
            return "";
        }

        return userSharedPreferences.getString(context.getString(R.string.key_pref_user_token), "");
    }


    /**
     * -1 both while the user file isn't open and when no level was stored;
     * resetToDefaultIfNecessary uses this value as the fallback for the levels it migrates.
     */
    public int getSpeakerLevel() {
        if (userSharedPreferences == null) {
            return -1;
        }

        return userSharedPreferences.getInt(context.getString(R.string.key_pref_speaker_level), -1);
    }

    /**
     * Stored as a float in the default file, unlike the other levels, which are ints in the user
     * file; -1 while the file isn't open, 1 when the key is absent.
     */
    public float getMicrophoneLevel() {
        if (appSharedPreferences == null) {
            return -1;
        }

        return appSharedPreferences.getFloat(context.getString(R.string.key_pref_microphone_level), 1f);
    }

    /**
     * The stored int is widened to float on return; 4 when the key is absent, -1 while the file
     * isn't open. The headphones and Bluetooth getters follow the same rules.
     */
    public float getEarpieceLevel() {
        if (userSharedPreferences == null) {
            return -1;
        }

        return userSharedPreferences.getInt(context.getString(R.string.key_pref_earpiece_level), 4);
    }

    public float getHeadPhonesLevel() {
        if (userSharedPreferences == null) {
            return -1;
        }

        return userSharedPreferences.getInt(context.getString(R.string.key_pref_headphones_level), 4);
    }

    public float getBluetoothLevel() {
        if (userSharedPreferences == null) {
            return -1;
        }

        return userSharedPreferences.getInt(context.getString(R.string.key_pref_bluetooth_level), 4);
    }

    /**
     * Kept in the default file, so it is lost on each version change.
     */
    public String getLastLoginPhoneNumber() {
        if (appSharedPreferences == null) {
            return "";
        }

        return appSharedPreferences.getString(context.getString(R.string.key_pref_last_login_phone_number), "");
    }

    public void setMapStyleType(String mapStyleType) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_map_style_type), mapStyleType);
    }

    /**
     * Defaults to the name string of MapStyleType.Vector when the key is absent, and to null while
     * the user file isn't open.
     */
    public String getMapStyleType() {
        if (userSharedPreferences == null) {
            return null;
        }

        return userSharedPreferences.getString(context.getResources().getString(R.string.key_pref_map_style_type), MapStyleType.Vector.name());
    }
    public void setPttHomeIsExpanded(boolean isExpand)
    {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_home_is_expanded), isExpand);
    }

    //region Inside class GENERIC methods.

    public void clearUserSettings() {

        // Delegates to resetUserPreferences, which empties the user file, writes empty identity
        // values and may notify the listener.
        resetUserPreferences();
    }

    /**
     * The int level setters share one pattern: return silently while the user file isn't open,
     * commit synchronously, then refresh so the cached level and the listener see it. Values are
     * stored as given, with no range check.
     */
    public void setSpeakerLevel(int value) {
        if (userSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = userSharedPreferences.edit();

        editor.putInt(context.getString(R.string.key_pref_speaker_level), value);

        editor.commit();

        refreshSettings();
    }

    public void setGainVolume(int value) {
        if (userSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = userSharedPreferences.edit();

        editor.putInt(context.getString(R.string.key_pref_gain_volume), value);

        editor.commit();

        refreshSettings();
    }

    /**
     * Written to the default file as a float and, unlike the int levels, not followed by a
     * refresh, so the cached microphone level updates only on the next refresh triggered
     * elsewhere.
     */
    public void setMicrophoneLevel(float value) {
        if (appSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = appSharedPreferences.edit();

        editor.putFloat(context.getString(R.string.key_pref_microphone_level), value);

        editor.commit();
    }

    public void setEarpieceLevel(int value) {
        if (userSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = userSharedPreferences.edit();

        editor.putInt(context.getString(R.string.key_pref_earpiece_level), value);

        editor.commit();

        refreshSettings();
    }

    public void setHeadphonesLevel(int value) {
        if (userSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = userSharedPreferences.edit();

        editor.putInt(context.getString(R.string.key_pref_headphones_level), value);

        editor.commit();

        refreshSettings();
    }

    public void setBluetoothLevel(int value) {
        if (userSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = userSharedPreferences.edit();

        editor.putInt(context.getString(R.string.key_pref_bluetooth_level), value);

        editor.commit();

        refreshSettings();

    }

    /**
     * No refresh: this key has no branch in updateSharedPrefValue, and it lives in the default
     * file, so a version change clears it.
     */
    public void setLastLoginPhoneNumber(String value) {
        if (appSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = appSharedPreferences.edit();

        editor.putString(context.getString(R.string.key_pref_last_login_phone_number), value);

        editor.commit();
    }

    /**
     * Updates the cache before writing, so a later refresh finds the stored value equal to the
     * cached one and reports no change for this key; the listener isn't told about a login type
     * set here.
     */
    public void setLoginType(LoginType value) {
        if (appSharedPreferences == null) {
            return;
        }

        SharedPreferences.Editor editor = appSharedPreferences.edit();

        appSettings.setLoginType(value);

        editor.putString(context.getString(R.string.key_pref_login_type), String.valueOf(value.get()));

        editor.commit();
    }


    //endregion

    //region Inside class - GENERIC methods.

    public void setUserDefaultHomePage(HomepageOption value) {
        // Stored as an int code, the form the home-page branch of updateSharedPrefValue casts to
        // Integer.
        setUserDefaultHomePageOption(value);

        refreshSettings();
    }

    public void setUserLocationMethod(UserLocationMethod userLocationMethod) {
        // The location method is likewise stored as an int code before the refresh.
        setUserLocationMethodLogic(userLocationMethod);

        refreshSettings();
    }


    /**
     * Boolean rather than boolean so it can return null while the user file isn't open; true when
     * the key is absent.
     */
    public Boolean get7SecondsWindow() {

        if (userSharedPreferences == null) {
            return null;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_7_seconds_window), true);
    }


    public void set7SecondsWindow(boolean value) {

        // Compares with the cached value, so the write and the refresh are skipped when nothing
        // would change.
        if (value == appSettings.get7SecondsWindow()) {
            return;
        }

        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_7_seconds_window), value);

        refreshSettings();
    }

    public void setReplyMode(ReplyMode value) {

        if (value == appSettings.getReplyMode()) {
            return;
        }

        // Written as the decimal string of the mode's value because the reply-mode branch parses
        // it with Integer.parseInt after a (String) cast; an int stored here would not pass that
        // cast.
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_reply_mode), String.valueOf(value.getValue()));

        refreshSettings();
    }

    /**
     * Stored as an int code in the user file; ALL's code is used when the key is absent, and the
     * code is mapped back through NotificationsType.fromValue.
     */
    public NotificationsType getChatsNotificationsType() {

        if (appSharedPreferences == null) {
            return null;
        }

        return NotificationsType.fromValue(userSharedPreferences.getInt(context.getResources().getString(R.string.key_pref_chats_notifications_type), NotificationsType.ALL.get()));
    }

    public NotificationsType getPttPtvNotificationsType() {

        if (appSharedPreferences == null) {
            return null;
        }

        return NotificationsType.fromValue(userSharedPreferences.getInt(context.getResources().getString(R.string.key_pref_ptt_ptv_notifications_type), NotificationsType.ALL.get()));
    }

    public void setChatsNotificationsType(NotificationsType notificationType) {

        // A null type is ignored by the helper, but the refresh still runs.
        setChatsNotificationsLogic(notificationType);

        refreshSettings();
    }

    public void setPttPtvNotificationsType(NotificationsType notificationType) {

        setPttPtvNotificationsLogic(notificationType);

        refreshSettings();
    }


    public void setIncomingPttIndicationType(IncomingPttIndicationType indicationType) {

        // Skips the write when the cache already holds this type; otherwise the int code is
        // stored, matching the (Integer) cast in the incoming-indication branch.
        if (indicationType == appSettings.getIncomingPttIndicationType()) {
            return;
        }

        setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_incoming_ptt_indication_type), indicationType.get());

        refreshSettings();
    }

    public IncomingPttIndicationType getIncomingPttIndicationType() {

        if (appSharedPreferences == null) {
            return null;
        }

        // Defaults to the open_app code when the key is absent.
        return IncomingPttIndicationType.fromValue(userSharedPreferences.getInt(context.getResources().getString(R.string.key_pref_incoming_ptt_indication_type), IncomingPttIndicationType.open_app.get()));
    }

    //endregion

    public void setLightUpOnStartSession(boolean isAllow) {
        // Same skip-if-unchanged pattern as set7SecondsWindow before writing the user file and
        // refreshing.
        if (isAllow == appSettings.getLightUpScreenOnPttSessionStart()) {
            return;
        }
        setSharedPreferencesBooleanValue(userSharedPreferences,
                context.getString(R.string.key_pref_light_up_on_start_session), isAllow);
        refreshSettings();
    }

    //region Private class methods.

    private void readSharedPreferenceValue(SharedPreferences sharedPreferences) {

        // Loads entries without tracking changes; called from initialize, where no listener
        // notification is wanted.
        if (sharedPreferences == null || appSettings == null) {
            return;
        }

        Map<String, ?> sharedPrefValues = sharedPreferences.getAll();
        for (Map.Entry<String, ?> sharedPrefValue : sharedPrefValues.entrySet()) {
            updateSharedPrefValue(sharedPrefValue.getKey(), sharedPrefValue.getValue());
        }
    }

    //endregion

    private boolean updateSharedPrefValue(String key, Object value) {

        // Applies one stored entry to the cache and reports whether it changed anything. Each
        // branch converts the stored form, compares with the cached value and returns false when
        // they match; otherwise it sets the new value and falls to the final return true. Without
        // appSettings nothing can be compared, so the entry counts as unchanged.
        if (key == null || appSettings == null) {
            return false;
        }

        // Key strings are looked up through the static getContext of the application class rather
        // than the context field, so this method needs that context to be available.
        Context localContext = iTalkApp.getContext();

        // Keys match case-insensitively here and in most branches; the registration-notification
        // and report-statistics branches use exact equals.
        if (localContext.getString(R.string.key_pref_sip_stack).equalsIgnoreCase(key)) {

            // List-style values arrive as decimal strings and go through Integer.parseInt; a
            // non-numeric string throws NumberFormatException and a value of another type throws
            // ClassCastException, both propagating out of refreshSettings or initialize.
            SipStack value_SipStack = SipStack.fromValue(Integer.parseInt((String) value));
            if (appSettings.getSipStack().equals(value_SipStack)) {
                return false;
            }
            appSettings.setSipStack(value_SipStack);
        } else if (localContext.getString(R.string.key_pref_login_phone_number).equalsIgnoreCase(key)) {

            String phoneNumber = (String) value;
            // TextUtils.equals treats two nulls as equal, so a null stored number against a null
            // cached one counts as no change.
            if (TextUtils.equals(appSettings.getLoginPhoneNumber(), phoneNumber)) {
                return false;
            }
            appSettings.setLoginPhoneNumber(phoneNumber);
        } else if (localContext.getString(R.string.key_pref_use_register).equalsIgnoreCase(key)) {

            if (appSettings.isUseRegistrar() == (Boolean) value) {
                return false;
            }
            appSettings.setUseRegistrar((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_verify_server_certificate).equalsIgnoreCase(key)) {

            if (appSettings.isVerifyServerCertificate() == (Boolean) value) {
                return false;
            }
            appSettings.setVerifyServerCertificate((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_registrar_transport_type).equalsIgnoreCase(key)) {


            TransportType transportType = TransportType.fromValue(Integer.parseInt((String) value));
            if (appSettings.getSipTransportType() == transportType) {
                return false;
            }
            appSettings.setSipTransportType(transportType);
        } else if (localContext.getString(R.string.key_pref_registrar_domain).equalsIgnoreCase(key)) {

            // Domain and port strings are compared with equals on the cached value and copied as
            // stored; setEnvironment's registrar domain and proxy writes arrive through these
            // branches.
            if (appSettings.getRegisterDomain().equals(value)) {
                return false;
            }
            appSettings.setRegisterDomain((String) value);
        } else if (localContext.getString(R.string.key_pref_registrar_port).equalsIgnoreCase(key)) {

            if (appSettings.getRegisterPort().equals(value)) {
                return false;
            }
            appSettings.setRegisterPort((String) value);
        } else if (localContext.getString(R.string.key_pref_use_proxy).equalsIgnoreCase(key)) {
            if (appSettings.getUseProxy() == (Boolean) value) {
                return false;
            }
            appSettings.setUseProxy((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_proxy_domain).equalsIgnoreCase(key)) {

            if (appSettings.getProxyDomain().equals(value)) {
                return false;
            }
            appSettings.setProxyDomain((String) value);

        } else if (localContext.getString(R.string.key_pref_proxy_port).equalsIgnoreCase(key)) {


            if (appSettings.getProxyPort().equals(value)) {
                return false;
            }
            appSettings.setProxyPort((String) value);

        } else if (localContext.getString(R.string.key_pref_registration_notification).equals(key)) {
            if (appSettings.isRegNotifications() == (Boolean) value) {
                return false;
            }
            appSettings.setRegNotifications((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_report_statistics).equals(key)) {
            if (appSettings.isReportStatistics() == (Boolean) value) {
                return false;
            }
            appSettings.setReportStatistics((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_on).equalsIgnoreCase(key)) {


            if (appSettings.getPttOn().equals(value)) {
                return false;
            }
            appSettings.setPttOn((String) value);
        } else if (localContext.getString(R.string.key_pref_ptt_off).equalsIgnoreCase(key)) {

            if (appSettings.getPttOff().equals(value)) {
                return false;
            }
            appSettings.setPttOff((String) value);
        } else if (localContext.getString(R.string.key_pref_ptt_type).equalsIgnoreCase(key)) {


            // A code that maps to no type gives null and counts as no change, leaving the cached
            // type as it was.
            PttType pttType = PttType.fromValue(Integer.parseInt((String) value));
            if (pttType == null) {
                return false;
            }

            if (appSettings.getPttType() == pttType) {
                return false;
            }
            appSettings.setPttType(pttType);
        } else if (localContext.getString(R.string.key_pref_auto_speaker).equalsIgnoreCase(key)) {

            if (appSettings.isSpeakerOnCallStart() == (Boolean) value) {
                return false;
            }
            appSettings.setSpeakerOnCallStart((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_earphones_lock_btn).equalsIgnoreCase(key)) {


            if (appSettings.isPttEarphonesLockButton() == (Boolean) value) {
                return false;
            }
            appSettings.setPttEarphonesLockButton((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_out_indication).equalsIgnoreCase(key)) {


            if (appSettings.isEnablePttSoundIndicationOnOut() == (Boolean) value) {
                return false;
            }
            appSettings.setEnablePttSoundIndicationOnOut((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_incoming_indication).equalsIgnoreCase(key)) {

            if (appSettings.isEnablePttSoundIndicationOnIncoming() == (Boolean) value) {
                return false;
            }
            appSettings.setPttSoundIndicationOnIncoming((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_incoming_vibration_indication).equalsIgnoreCase(key)) {
            if (appSettings.isEnablePttVibrationIndicationOnIncoming() == (Boolean) value) {
                return false;
            }
            appSettings.setPttVibrationIndicationOnIncoming((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_ptt_during_cellular_call).equalsIgnoreCase(key)) {
            if (appSettings.isPttDuringCellularCall() == (Boolean) value) {
                return false;
            }
            appSettings.setPttDuringCellularCall((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_gain_volume).equalsIgnoreCase(key)) {
            // Gain volume is written with putInt by setGainVolume, so it is cast directly rather
            // than parsed from a string.
            if (appSettings.getGainVolume() == (int) value) {
                return false;
            }
            appSettings.setGainVolume((int) value);
        } else if (localContext.getString(R.string.key_pref_auto_speaker).equalsIgnoreCase(key)) {


            if (appSettings.isSpeakerOnCallStart() == (Boolean) value) {
                return false;
            }
            appSettings.setSpeakerOnCallStart((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_location).equalsIgnoreCase(key)) {


            if (appSettings.isUseLocation() == (Boolean) value) {
                return false;
            }
            appSettings.setUseLocation((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_user_default_home_page).equalsIgnoreCase(key)) {


            // Home page, location method, notification types and incoming indication are stored as
            // int codes by their setters, so these branches cast to Integer instead of parsing a
            // string.
            HomepageOption homepageOption = HomepageOption.fromValue((Integer) value);
            if (homepageOption == null) {
                return false;
            }

            if (homepageOption == appSettings.getUserDefaultHomePage()) {
                return false;
            }

            appSettings.setUserDefaultHomePage(homepageOption);
        } else if (localContext.getString(R.string.key_pref_user_location_method).equalsIgnoreCase(key)) {


            UserLocationMethod userLocationMethod = UserLocationMethod.fromValue((Integer) value);
            if (userLocationMethod == null) {
                return false;
            }

            if (userLocationMethod == appSettings.getUserLocationMethod()) {
                return false;
            }

            appSettings.setUserLocationMethod(userLocationMethod);


        } else if (localContext.getString(R.string.key_pref_ptt_ptv_notifications_type).equalsIgnoreCase(key)) {


            // The PTT/PTV key feeds the users notification type, while the chats key below feeds
            // the groups notification type.
            NotificationsType notificationsType = NotificationsType.fromValue((Integer) value);
            if (notificationsType == null) {
                return false;
            }

            if (notificationsType == appSettings.getUsersNotificationsType()) {
                return false;
            }

            appSettings.setUsersNotificationsType(notificationsType);


        } else if (localContext.getString(R.string.key_pref_chats_notifications_type).equalsIgnoreCase(key)) {


            NotificationsType notificationsType = NotificationsType.fromValue((Integer) value);
            if (notificationsType == null) {
                return false;
            }

            if (notificationsType == appSettings.getGroupsNotificationsType()) {
                return false;
            }

            appSettings.setGroupsNotificationsType(notificationsType);
        } else if (localContext.getString(R.string.key_pref_location_interval).equalsIgnoreCase(key)) {

            // Location interval and threshold are stored as strings; for example "30" parses to 30
            // and is compared with the cached int before being set.
            int newValue = Integer.parseInt((String) value);
            if (appSettings.getLocationInterval() == newValue) {
                return false;
            }
            appSettings.setLocationInterval(Integer.parseInt((String) value));
        } else if (localContext.getString(R.string.key_pref_location_threshold).equalsIgnoreCase(key)) {

            int newValue = Integer.parseInt((String) value);
            if (appSettings.getLocationThresholdMeters() == newValue) {
                return false;
            }

            appSettings.setLocationThresholdMeters(newValue);
        } else if (localContext.getString(R.string.key_pref_auto_play_on_bluetooth).equalsIgnoreCase(key)) {
            if (appSettings.isAutoPlayOnBluetooth() == (Boolean) value) {
                return false;
            }
            appSettings.setAutoPlayOnBluetooth((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_last_audio_source).equalsIgnoreCase(key)) {
            // Only an Integer is applied; a null or differently typed value skips the update but
            // still reaches the final return true. A null cached source always counts as a change.
            if (value != null && value instanceof Integer) {

                int newValue = (Integer) value;
                if (appSettings.getLastAudioSource() != null && appSettings.getLastAudioSource().get() == newValue) {
                    return false;
                }
                appSettings.setLastAudioSource(AudioSource.fromValue(newValue));
            }
        } else if (localContext.getString(R.string.key_pref_sound_boost).equalsIgnoreCase(key)) {
            if (appSettings.isSoundBoost() == (Boolean) value) {
                return false;
            }
            appSettings.setSoundBoost((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_wss_url).equalsIgnoreCase(key)) {


            if (appSettings.getWssUrl().equals(value)) {
                return false;
            }
            appSettings.setWssUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_messaging_url).equalsIgnoreCase(key)) {

            if (appSettings.getMessagingUrl().equals(value)) {
                return false;
            }
            appSettings.setMessagingUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_WSS_sync_interval).equalsIgnoreCase(key)) {
            // The sync and version intervals are strings parsed to ints; an empty string makes
            // Integer.parseInt throw, unlike the two timeout keys further down that map empty to
            // 0.
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getWssSyncInterval() == newValue) {
                return false;
            }
            appSettings.setWssSyncInterval(newValue);
        } else if (localContext.getString(R.string.key_pref_application_version_interval).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getApplicationVersionsSyncInterval() == newValue) {
                return false;
            }
            appSettings.setApplicationVersionsSyncInterval(newValue);
        } else if (localContext.getString(R.string.key_pref_notify_recommended_version_interval).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getNotifyRecommendedVersionInterval() == newValue) {
                return false;
            }

            appSettings.setNotifyRecommendedVersionInterval(newValue);
        } else if (localContext.getString(R.string.key_pref_wss_domain).equalsIgnoreCase(key)) {


            if (appSettings.getWssDomain().equals(value)) {
                return false;
            }
            appSettings.setWssDomain((String) value);

        } else if (localContext.getString(R.string.key_pref_wss_port).equalsIgnoreCase(key)) {


            if (appSettings.getWssPort().equals(value)) {
                return false;
            }
            appSettings.setWssPort((String) value);
        } else if (localContext.getString(R.string.key_pref_log_level).equalsIgnoreCase(key)) {


            // A log-level code with no match gives null and counts as no change.
            Logger.LogLevel newValue = Logger.LogLevel.fromValue(Integer.parseInt((String) value));
            if (newValue == null) {
                return false;
            }
            if (appSettings.getLogLevel() == newValue) {
                return false;
            }
            appSettings.setLogLevel(newValue);

        } else if (localContext.getString(R.string.key_pref_use_video).equalsIgnoreCase(key)) {
            if (appSettings.getUseVideo() == (Boolean) value) {
                return false;
            }
            appSettings.setUseVideo((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_H_264).equalsIgnoreCase(key)) {
            if (appSettings.getUseH264() == (Boolean) value) {
                return false;
            }
            appSettings.setUseH264((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_H_263).equalsIgnoreCase(key)) {
            if (appSettings.getUseH263() == (Boolean) value) {
                return false;
            }
            appSettings.setUseH263((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_enable_BFCP).equalsIgnoreCase(key)) {
            if (appSettings.getEnableBFCP() == (Boolean) value) {
                return false;
            }
            appSettings.setEnableBFCP((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_BFCP_use_TCP).equalsIgnoreCase(key)) {
            if (appSettings.getBfcpUseTCP() == (Boolean) value) {
                return false;
            }
            appSettings.setBfcpUseTCP((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_max_band_width).equalsIgnoreCase(key)) {


            // A bandwidth code with no match gives null and counts as no change.
            VideoMaxBandWidth bandWidth = VideoMaxBandWidth.fromValue(Integer.parseInt((String) value));
            if (bandWidth == null) {
                return false;
            }
            if (appSettings.getMaxBandWidth() == bandWidth) {
                return false;
            }
            appSettings.setMaxBandWidth(bandWidth);
        } else if (localContext.getString(R.string.key_pref_max_band_width).equalsIgnoreCase(key)) {


            VideoMaxBandWidth bandWidth = VideoMaxBandWidth.fromValue(Integer.parseInt((String) value));
            if (bandWidth == null) {
                return false;
            }
            if (appSettings.getMaxBandWidth() == bandWidth) {
                return false;
            }
            appSettings.setMaxBandWidth(bandWidth);
        } else if (localContext.getString(R.string.key_pref_language).equalsIgnoreCase(key)) {

            String stringValue = (String) value;

            // Parsed twice, once for the null and equality checks and once for the setter; both
            // parses of the same string give the same language.
            LanguageType languageType = LanguageType.fromValue(Integer.parseInt(stringValue));
            if (languageType == null) {
                return false;
            }

            if (languageType == appSettings.getLanguage()) {
                return false;
            }
            appSettings.setLanguage(LanguageType.fromValue(Integer.parseInt(stringValue)));
        } else if (localContext.getString(R.string.key_pref_login_type).equalsIgnoreCase(key)) {

            // Every setter that writes the login type here stores its code as a string, which this
            // parse expects.
            LoginType value_LoginType = LoginType.fromValue(Integer.parseInt((String) value));
            if (value_LoginType == null) {
                return false;
            }

            if (value_LoginType == appSettings.getLoginType()) {
                return false;
            }
            appSettings.setLoginType(value_LoginType);
        } else if (localContext.getString(R.string.key_pref_environment_type).equalsIgnoreCase(key)) {

            // Read as a string code, though setEnvironment doesn't write this key itself.
            EnvironmentType value_EnvironmentType = EnvironmentType.fromValue(Integer.parseInt((String) value));
            if (value_EnvironmentType == null) {
                return false;
            }

            if (value_EnvironmentType == appSettings.getEnvironmentType()) {
                return false;
            }
            appSettings.setEnvironmentType(value_EnvironmentType);
        } else if (localContext.getString(R.string.key_pref_rtcp_time_out).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getRtcpTimeOut() == newValue) {
                return false;
            }
            appSettings.setRtcpTimeOut(newValue);
        } else if (localContext.getString(R.string.key_pref_enabled_rtcp_time_out).equalsIgnoreCase(key)) {
            if (appSettings.isEnabledRtcpTimeOut() == (Boolean) value) {
                return false;
            }
            appSettings.setEnabledRtcpTimeOut((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_enable_rtp_statistics).equalsIgnoreCase(key)) {
            if (appSettings.isEnableRtpStatistics() == (Boolean) value) {
                return false;
            }
            appSettings.setEnableRtpStatistics((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_session_timeout).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getSessionTimeout() == newValue) {
                return false;
            }
            appSettings.setSessionTimeout(newValue);
        } else if (localContext.getString(R.string.key_pref_net_keeper_interval).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            // The net-keeper values live in a nested object reached through getNetKeeperSetting;
            // the comparison and the update both go through that object.
            if (appSettings.getNetKeeperSetting().getNetKeeperInterval() == newValue) {
                return false;
            }
            appSettings.getNetKeeperSetting().setNetKeeperInterval(newValue);
        } else if (localContext.getString(R.string.key_pref_net_keeper_start_delay_interval).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getNetKeeperSetting().getStartDelayInSeconds() == newValue) {
                return false;
            }

            appSettings.getNetKeeperSetting().setStartDelayInSeconds(newValue);
        } else if (localContext.getString(R.string.key_pref_net_switch_interval).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getNetKeeperSetting().getNetSwitchInterval() == newValue) {
                return false;
            }
            appSettings.getNetKeeperSetting().setNetSwitchInterval(newValue);
        } else if (localContext.getString(R.string.key_pref_net_switch_sleep_time).equalsIgnoreCase(key)) {
            int newValue = Integer.parseInt((String) value);

            if (appSettings.getNetKeeperSetting().getNetSwitchSleepTime() == newValue) {
                return false;
            }
            appSettings.getNetKeeperSetting().setNetSwitchSleepTime(newValue);
        } else if (localContext.getString(R.string.key_pref_enable_net_keeper).equalsIgnoreCase(key)) {
            if (appSettings.getNetKeeperSetting().isNetKeeperEnabled() == (Boolean) value) {
                return false;
            }
            appSettings.getNetKeeperSetting().setNetKeeperEnabled((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_enable_net_sense).equalsIgnoreCase(key)) {
            if (appSettings.getEnableNetSense() == (Boolean) value) {
                return false;
            }
            appSettings.setEnableNetSense((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_PCMA).equalsIgnoreCase(key)) {
            if (appSettings.getUsePCMA() == (Boolean) value) {
                return false;
            }
            appSettings.setUsePCMA((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_PCMU).equalsIgnoreCase(key)) {
            if (appSettings.getUsePCMU() == (Boolean) value) {
                return false;
            }
            appSettings.setUsePCMU((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_OPUS).equalsIgnoreCase(key)) {
            if (appSettings.getUseOPUS() == (Boolean) value) {
                return false;
            }
            appSettings.setUseOPUS((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_AMR).equalsIgnoreCase(key)) {
            if (appSettings.getUseAMR() == (Boolean) value) {
                return false;
            }
            appSettings.setUseAMR((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_AMR_WB).equalsIgnoreCase(key)) {
            if (appSettings.getUseAMR_WB() == (Boolean) value) {
                return false;
            }
            appSettings.setUseAMR_WB((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_G_729).equalsIgnoreCase(key)) {
            if (appSettings.getUseG729() == (Boolean) value) {
                return false;
            }
            appSettings.setUseG729((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_SPEEX_NB).equalsIgnoreCase(key)) {

            if (appSettings.getUseSpeex_NB() == value) {
                return false;
            }
            appSettings.setUseSpeex_NB((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_SPEEX_WB).equalsIgnoreCase(key)) {

            if (appSettings.getUseSpeex_WB() == value) {
                return false;
            }
            appSettings.setUseSpeex_WB((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_use_telephone_event).equalsIgnoreCase(key)) {

            if (appSettings.getUseTelephoneEvent() == (Boolean) value) {
                return false;
            }
            appSettings.setUseTelephoneEvent((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_otp_application_id).equalsIgnoreCase(key)) {


            // OTP values likewise live in the nested object from getOtpSettings; setEnvironment
            // writes the application ID and the URL keys handled in these branches.
            if (appSettings.getOtpSettings().getOtpApplicationID().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setOtpApplicationID((String) value);
        } else if (localContext.getString(R.string.key_pref_auto_fetch_phone_number).equalsIgnoreCase(key)) {

            if (appSettings.getOtpSettings().getAutoFetchPhoneNumber() == (Boolean) value) {
                return false;
            }
            appSettings.getOtpSettings().setAutoFetchPhoneNumber((Boolean) value);
        } else if (localContext.getString(R.string.key_pref_request_otp_url).equalsIgnoreCase(key)) {

            if (appSettings.getOtpSettings().getRequestOtpUrl().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setRequestOtpUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_request_user_token_url).equalsIgnoreCase(key)) {

            if (appSettings.getOtpSettings().getRequestUserTokenUrl().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setRequestUserTokenUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_request_access_token_url).equalsIgnoreCase(key)) {
            if (appSettings.getOtpSettings().getRequestAccessTokenUrl().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setRequestAccessTokenUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_earpiece_level).equalsIgnoreCase(key)) {
            // Level keys accept only Integer, the type the level setters and the float-to-int
            // migration write; any other type skips the update but still ends in return true.
            if (value instanceof Integer) {
                if (appSettings.getEarpieceLevel() == (int) value) {
                    return false;
                }
                appSettings.setEarpieceLevel((int) value);
            }
        } else if (localContext.getString(R.string.key_pref_headphones_level).equalsIgnoreCase(key)) {
            if (value instanceof Integer) {
                if (appSettings.getHeadphonesLevel() == (int) value) {
                    return false;
                }
                appSettings.setHeadphonesLevel((int) value);
            }
        } else if (localContext.getString(R.string.key_pref_bluetooth_level).equalsIgnoreCase(key)) {
            if (value instanceof Integer) {
                if (appSettings.getBluetoothLevel() == (int) value) {
                    return false;
                }
                appSettings.setBluetoothLevel((int) value);
            }
        } else if (localContext.getString(R.string.key_pref_request_wb_auth_url).equalsIgnoreCase(key)) {

            if (appSettings.getOtpSettings().getRequestWbAuthUrl().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setRequestWbAuthUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_request_http_otp_url).equalsIgnoreCase(key)) {

            if (appSettings.getOtpSettings().getRequestHttpOtpUrl().equals(value)) {
                return false;
            }
            appSettings.getOtpSettings().setRequestHttpOtpUrl((String) value);
        } else if (localContext.getString(R.string.key_pref_active_speaker_notification_timeout).equalsIgnoreCase(key)) {

            String value_string = (String) value;
            // An empty string yields 0 instead of a NumberFormatException; for example "" gives 0
            // and "15" gives 15. The reply-mode return timeout below uses the same rule.
            int newValue = (TextUtils.isEmpty(value_string) ? 0 : Integer.parseInt(value_string));

            if (appSettings.getActiveSpeakerNotificationTimeout() == newValue) {
                return false;
            }
            appSettings.setActiveSpeakerNotificationTimeout(newValue);
        } else if (localContext.getString(R.string.key_pref_reply_mode_return_to_default_group_timeout).equalsIgnoreCase(key)) {
            String value_string = (String) value;
            int newValue = (TextUtils.isEmpty(value_string) ? 0 : Integer.parseInt(value_string));

            if (appSettings.getReplyModeReturnToDefaultGroupTimeout() == newValue) {
                return false;
            }
            appSettings.setReplyModeReturnToDefaultGroupTimeout(newValue);
        } else if (localContext.getString(R.string.key_pref_calls_mode).equalsIgnoreCase(key)) {

            CallsMode callsMode = CallsMode.fromValue(Integer.parseInt((String) value));
            if (callsMode == null) {
                return false;
            }

            if (appSettings.getCallsMode() == callsMode) {
                return false;
            }
            appSettings.setCallsMode(callsMode);

        } else if (localContext.getString(R.string.key_pref_reply_mode).equalsIgnoreCase(key)) {

            ReplyMode replyMod = ReplyMode.fromValue(Integer.parseInt((String) value));
            if (replyMod == null) {
                return false;
            }

            if (appSettings.getReplyMode() == replyMod) {
                return false;
            }
            appSettings.setReplyMode(replyMod);

        } else if (localContext.getString(R.string.key_pref_default_reply_contact_id).equalsIgnoreCase(key)) {
            // String.valueOf turns the stored value into text and TextUtils.equals compares it
            // with the cached id, so the "" written by clearUserSettings replaces any earlier id.
            String newValue = String.valueOf(value);

            if (TextUtils.equals(appSettings.getDefaultReplyContactId(), newValue)) {
                return false;
            }
            appSettings.setDefaultReplyContactId(newValue);

        } else if (localContext.getString(R.string.key_pref_focus_mode_contact_id).equalsIgnoreCase(key)) {
            String newValue = String.valueOf(value);

            if (TextUtils.equals(appSettings.getFocusModeContactId(), newValue)) {
                return false;
            }
            appSettings.setFocusModeContactId(newValue);

        } else if (localContext.getString(R.string.key_pref_light_up_on_start_session).equalsIgnoreCase(key)) {

            if (appSettings.getLightUpScreenOnPttSessionStart() == value) {
                return false;
            }
            appSettings.setLightUpScreenOnPttSessionStart((Boolean) value);

        } else if (localContext.getString(R.string.key_pref_incoming_ptt_indication_type).equalsIgnoreCase(key)) {

            IncomingPttIndicationType indicationType = IncomingPttIndicationType.fromValue((Integer) value);
            if (indicationType == null) {
                return false;
            }

            if (appSettings.getIncomingPttIndicationType() == indicationType) {
                return false;
            }

            appSettings.setIncomingPttIndicationType(indicationType);

        } else if (localContext.getString(R.string.key_pref_7_seconds_window).equalsIgnoreCase(key)) {

            if (appSettings.get7SecondsWindow() == value) {
                return false;
            }
            appSettings.set7SecondsWindow((Boolean) value);

        } else if (localContext.getString(R.string.key_pref_emergency_call_priority).equalsIgnoreCase(key)) {
            // Integer.valueOf returns a boxed value that is unboxed to int; a non-numeric string
            // throws NumberFormatException as in the parseInt branches.
            int newValue = Integer.valueOf((String) value);

            if (appSettings.getEmergencyCallPriority() == newValue) {
                return false;
            }

            appSettings.setEmergencyCallPriority(newValue);
        } else if (localContext.getString(R.string.key_pref_speaker_level).equalsIgnoreCase(key)) {
            if (value instanceof Integer) {
                if (appSettings.getSpeakerLevel() == (int) value) {
                    return false;
                }
                appSettings.setSpeakerLevel((int) value);
            }
        } else if (localContext.getString(R.string.key_pref_microphone_level).equalsIgnoreCase(key)) {

            // The microphone level is the only float handled here, written by setMicrophoneLevel
            // with putFloat; the cast unboxes the stored Float.
            if (appSettings.getMicrophoneLevel() == (float) value) {
                return false;
            }
            appSettings.setMicrophoneLevel((float) value);
        } else if (localContext.getString(R.string.key_pref_transport_port).equalsIgnoreCase(key)) {


            String value_string = (String) value;

            // An empty port string counts as no change; otherwise it must fit a short, so "5060"
            // becomes 5060 while "40000" throws NumberFormatException, because a short holds at
            // most 32767.
            if (TextUtils.isEmpty(value_string)) {
                return false;
            }
            short newValue = Short.parseShort(value_string);
            if (appSettings.getTransportPort() == newValue) {
                return false;
            }
            appSettings.setTransportPort(newValue);

        } else if (localContext.getString(R.string.key_pref_enable_attachments).equalsIgnoreCase(key)) {


            if (appSettings.getEnableAttachments().equals(value)) {
                return false;
            }
            appSettings.setEnableAttachments((Boolean) value);
        }

        // Keys not matched above are reported as changed as well.
        Log.d(TAG, "Update");

        return true;
    }

    private void setUserDefaultHomePageOption(HomepageOption homepageOption) {
        setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_user_default_home_page), homepageOption.get());
    }

    private void setAutoPlayOnBluetoothFlagLogic(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_auto_play_on_bluetooth), value);
    }

    private void setSoundBoostFlagLogic(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_sound_boost), value);
    }

    private void setUserNameAndPasswordLogic(String userName, String password) {

        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_user_name), userName);
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_password), password);
    }

    private void setPasswordLogic(String password) {
        setSharedPreferencesStringValue(userSharedPreferences, context.getString(R.string.key_pref_password), password);
    }

    private void setPlayIndicationPTT_In(boolean isPlay) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_incoming_indication), isPlay);
    }

    private void setPlayIndicationPTT_Out(boolean isPlay) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_out_indication), isPlay);
    }

    private void setUseNewArchitecture(boolean useNewArchitecture) {
        setSharedPreferencesBooleanValue(appSharedPreferences, context.getString(R.string.key_pref_use_new_architecture), useNewArchitecture);
    }

    private void setUserLocationMethodLogic(UserLocationMethod userLocationMethod) {
        setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_user_location_method), userLocationMethod.get());
    }

    private void setPlayVibrationIndicationPTT_In(boolean isPlay) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_incoming_vibration_indication), isPlay);
    }


    /**
     * Shared write helpers: a null file or empty key makes them return without writing. commit is
     * synchronous, so a refreshSettings called right after reads the new value.
     */
    private void setSharedPreferencesStringValue(SharedPreferences sharedPreferences, String key, String value) {

        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);

        editor.commit();
    }

    private void setSharedPreferencesBooleanValue(SharedPreferences sharedPreferences, String key, boolean value) {

        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);

        editor.commit();
    }

    private void setSharedPreferencesIntValue(SharedPreferences sharedPreferences, String key, int value) {

        if (sharedPreferences == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, value);

        editor.commit();

    }

    private void setPttDuringCellularCallFlagLogic(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_during_cellular_call), value);
    }

    /**
     * Detects an install or upgrade by comparing the package's versionCode with the one saved
     * under lastVersionCode in the default file; on a first run the saved value is 0, so any
     * non-zero version code differs.
     */
    private void resetToDefaultIfNecessary() {

        try {
            // A missing package raises NameNotFoundException, caught at the end, which skips the
            // whole reset and the upgrade callback.
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int lastVersionCode = appSharedPreferences.getInt("lastVersionCode", 0);

            if (lastVersionCode == currentVersionCode) {
                return;
            }

            //Shift from float to int.
            if (lastVersionCode < 4090024) {
                // Levels held as floats in the app file are moved into the user file as ints. Each
                // is truncated and capped at 5, so 3.7 becomes 3 and 7.2 becomes 5. A negative
                // value such as the -1 fallback passes through unchanged. The fallback comes from
                // getSpeakerLevel(), which reads the int speaker level from the user file, or gives
                // -1 when the file is not open or the key is absent.
                float speakerLevel = appSharedPreferences.getFloat(context.getString(R.string.key_pref_speaker_level), getSpeakerLevel());
                float btLevel = appSharedPreferences.getFloat(context.getString(R.string.key_pref_bluetooth_level), getSpeakerLevel());
                float earPieceLevel = appSharedPreferences.getFloat(context.getString(R.string.key_pref_earpiece_level), getSpeakerLevel());
                // The old keys are removed before the int values are put; each apply updates the
                // in-memory values at once, so the puts that follow are seen in the order issued.
                userSharedPreferences.edit().remove(context.getString(R.string.key_pref_speaker_level)).apply();
                userSharedPreferences.edit().remove(context.getString(R.string.key_pref_bluetooth_level)).apply();
                userSharedPreferences.edit().remove(context.getString(R.string.key_pref_earpiece_level)).apply();
                userSharedPreferences.edit().putInt(context.getString(R.string.key_pref_speaker_level), speakerLevel <= 5 ? (int) speakerLevel : 5).apply();
                userSharedPreferences.edit().putInt(context.getString(R.string.key_pref_bluetooth_level), btLevel <= 5 ? (int) btLevel : 5).apply();
                userSharedPreferences.edit().putInt(context.getString(R.string.key_pref_earpiece_level), earPieceLevel <= 5 ? (int) earPieceLevel : 5).apply();
                // The headphones level has no float predecessor and takes the migrated earpiece
                // value; for example an old earpiece level of 4.0 gives 4 for both keys.
                userSharedPreferences.edit().putInt(context.getString(R.string.key_pref_headphones_level), earPieceLevel <= 5 ? (int) earPieceLevel : 5).apply();
            }

            try {
                // Clears every key in the default file, including environment values and
                // lastVersionCode, before initialize reapplies the XML defaults. Any Throwable in
                // this block is caught and ignored, and the upgrade callback below still follows.
                appSharedPreferences.edit().clear().commit();

                // The architecture flag is restored from a boolean resource right after the clear
                // removed it.
                setUseNewArchitecture(context.getResources().getBoolean(R.bool.useNewArchitecture));

                SharedPreferences.Editor editor = appSharedPreferences.edit();
                // Written last, so the next start with the same version returns early at the
                // comparison above.
                editor.putInt("lastVersionCode", currentVersionCode);
                editor.commit();
            } catch (Throwable e) {
            }

            if (listener != null) {
                // Reported as new then old; on a first install the old code is 0. The listener is
                // the one initialize assigned just before this call.
                listener.onVersionUpgrade(currentVersionCode, lastVersionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "resetToDefaultIfNecessary error: " + e.getMessage());
        }
    }

    private void setEnableEarphonesLockPTT(boolean value) {
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_earphones_lock_btn), value);
    }

    /**
     * Empties the user file, then writes empty strings for the identity and contact-id keys so the
     * string getters afterwards return "" rather than null. The two contact-id setters each call
     * refreshSettings, so one clear can notify the listener twice.
     */
    private void resetUserPreferences() {

        if (userSharedPreferences == null) {
            return;
        }

        //Clear all shared preferences values.
        userSharedPreferences.edit().clear().commit();

        setUserToken("");
        setUserPhoneNumber("");
        setUserCountryCode("");
        setUserNameAndPasswordLogic("", "");
        setUserDisplayName("");

        setDefaultReplyContactId("");
        setFocusModeContactId("");
    }

    private void setChatsNotificationsLogic(NotificationsType notificationsType) {

        // A null type is ignored, leaving the stored code as it was; the PTT/PTV helper below does
        // the same.
        if (notificationsType != null) {
            setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_chats_notifications_type), notificationsType.get());
        }
    }

    private void setPttPtvNotificationsLogic(NotificationsType notificationsType) {

        if (notificationsType != null) {
            setSharedPreferencesIntValue(userSharedPreferences, context.getString(R.string.key_pref_ptt_ptv_notifications_type), notificationsType.get());
        }
    }

    //region Broadcast receivers and listeners.

    @Subscribe(sticky = true)
    public void onEvent(RegistrationStateChangedEvent event) {

        // Sticky, so the most recent registration event is delivered when the constructor
        // registers as well as whenever one is posted later; either way it re-syncs the cache,
        // which does nothing until initialize has run.
        refreshSettings();
    }

    @Subscribe
    public void onEvent(ContactsRemovedEvent event) {

        // Only groups in RemovedGroups are checked. When a removed group's id matches the stored
        // default-reply or focus-mode id, that id is cleared to "" and the setter's refresh lets
        // the listener see it.
        for (Group group : event.RemovedGroups) {
            if (appSettings.getDefaultReplyContactId().equals(group.getId())) {
                setDefaultReplyContactId("");
            }

            if (appSettings.getFocusModeContactId().equals(group.getId())) {
                setFocusModeContactId("");
            }
        }
    }

    public void setEarphonesLockPTT(boolean str) {

        // These three write-then-refresh setters cover the earphones lock, incoming vibration and
        // cellular-call flags; each key has a branch in updateSharedPrefValue, so the cache
        // follows the new value.
        setEnableEarphonesLockPTT(str);

        refreshSettings();
    }

    public void setVibrationIndicationPTT_In(boolean value) {

        setPlayVibrationIndicationPTT_In(value);

        refreshSettings();
    }

    public void setPttDuringCellularCall(boolean value) {

        setPttDuringCellularCallFlagLogic(value);

        refreshSettings();
    }


    //endregion

    public boolean getIsAllTimeLocationPermissionRequest(){
        // True both while the user file isn't open and when the key is absent.
        if (userSharedPreferences == null) {
            return true;
        }

        return userSharedPreferences.getBoolean(context.getResources().getString(R.string.key_pref_is_all_time_location_permission_request), true);
    }

    public void setAllTimeLocationPermissionRequest(boolean userAnswer){
        setSharedPreferencesBooleanValue(userSharedPreferences, context.getString(R.string.key_pref_is_all_time_location_permission_request), userAnswer);
    }


    /**
     * Callback pair for the owner of the settings: onSettingsChange gets two AppSettings objects
     * constructed before and after a refresh, and onVersionUpgrade gets the installed and
     * previously saved version codes.
     */
    public interface SettingsChangedListener {

        void onSettingsChange(AppSettings newAppSettings, AppSettings oldAppSettings);

        /**
         * Called only from the first initialize when the version codes differ; the old code is 0
         * on a first install.
         */
        void onVersionUpgrade(int newVersionCode, int oldVersionCode);
    }
}
