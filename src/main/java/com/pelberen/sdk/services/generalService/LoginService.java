/*
 * Signs the device in to a backend and tracks the outcome as a login state plus reason. A login
 * sends either an access token (login) or device identifiers (loginByDevice) to the configured
 * auth URL. A usable reply then goes through handleUserAuthentication, which sets the HTTP
 * authorization header, starts the REST service, loads the account, saves the details and brings
 * up SIP and XMPP. Device metadata (IMEI or a fallback ID, IMSI, model, versions) is gathered for
 * each login request body. initialize must run first: it installs the token-expiry and upgrade
 * listeners and reads the login type, and settings events are ignored until it has run.
 */
package com.pelberen.sdk.services.generalService;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.ClientRole;
import com.pelberen.sdk.models.LoginMetaData;
import com.pelberen.sdk.models.LoginReason;
import com.pelberen.sdk.models.LoginResult;
import com.pelberen.sdk.models.LoginState;
import com.pelberen.sdk.models.LoginType;
import com.pelberen.sdk.models.UserAuthentication;
import com.pelberen.sdk.models.UserAuthenticationResult;
import com.pelberen.sdk.models.VersionStatus;
import com.pelberen.sdk.services.Location.LocationService;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.generalService.events.LoginStateChangeEvent;
import com.pelberen.sdk.services.sip.SipService;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.utils.FileUtils;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService {

    private final String LOG_TAG = LoginService.class.getSimpleName();
    /**
     * Because this is static, once any instance has run initialize the guard stays set for every
     * instance in the process. onEvent also reads it.
     */
    private static Boolean isInitialized = false;
    HttpManager httpManager;
    RestService restService;
    LocationService locationService;
    SettingsProvider settingsProvider;
    SipService sipService;
    XmppService xmppService;
    ApplicationVersionsService applicationVersionsService;
    TelephonyManager telephonyManager;
    Context context;
    /**
     * These start at None. They are overwritten by login, loginByDevice, the HTTP listeners
     * installed in initialize and onEvent, and the getters only read them.
     */
    private LoginState loginState = LoginState.None;
    private LoginReason loginReason = LoginReason.None;
    /**
     * Null until initialize copies it from settings. authenticate overwrites it with whatever type
     * it is given.
     */
    private LoginType loginType;
    public final String IMEI_FILE_NAME = "imei.bin";
    /**
     * Registers this object on the SDK event bus so onEvent receives SettingsChangedEvent. The
     * singleton's init_ calls it after every field has been injected.
     */
    protected void afterInject() {
        SdkEventBusProvider.registerAll(this);
    }

    /**
     * Optional. createLoginRequestBody adds a clientRole field only when this is non-null.
     */
    private ClientRole clientRole;
    private HttpManager.RefreshTokenListener refreshTokenListener;

    public void initialize(HttpManager.RefreshTokenListener refreshTokenListener) {
        // The check-and-set is done under a lock so two concurrent calls cannot both get past it.
        // The rest of the method runs outside the lock.
        synchronized (LoginService.this) {
            if (isInitialized) {
                return;
            }
            isInitialized = true;
        }

        this.refreshTokenListener = refreshTokenListener;
        // When the HTTP layer reports an invalid token, the state is marked Expired/TokenExpired
        // and the app's listener supplies the return value. No LoginStateChangeEvent is posted
        // here, so callers only see the change through getLoginState.
        httpManager.setRefreshTokenListener(() -> {
            loginState = LoginState.Expired;
            loginReason = LoginReason.TokenExpired;
            Logger.warn(LOG_TAG, "onTokenInvalid() - notifying app");
            return LoginService.this.refreshTokenListener.onTokenInvalid();
        });
        // A required upgrade marks the login Failed/UpdateVersionRequired and flags the app
        // version as out of date.
        httpManager.setUpgradeRequiredListener(() -> {
            Logger.warn(LOG_TAG, "onUpgradeRequired() - notifying app");
            loginState = LoginState.Failed;
            loginReason = LoginReason.UpdateVersionRequired;
            applicationVersionsService.setRequiredUpdateVersion(VersionStatus.OUT_DATED);
        });
        loginType = settingsProvider.getSettingsModel().getLoginType();
    }

    /**
     * Clears only the state; loginReason keeps its last value.
     */
    public void resetLoginState() {
        loginState = LoginState.None;
    }

    public void setClientRole(ClientRole clientRole) {
        this.clientRole = clientRole;
    }

    /**
     * Holds InProgress while the blocking request runs, so getLoginState from another thread sees
     * it, then copies the result's state and reason. It uses the loginType field: if initialize
     * has not set it, vendor.toString() throws inside authenticate and the result is
     * Failed/AuthenticationException.
     */
    public LoginResult login(String token) {
        loginState = LoginState.InProgress;
        var loginResult = getWbTokenAutoLogin(token);
        loginState = loginResult.getLoginState();
        loginReason = loginResult.getLoginReason();
        return loginResult;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public LoginState getLoginState() {
        return loginState;
    }

    public LoginReason getLoginReason() {
        return loginReason;
    }

    /**
     * Posts to the logoutDevice endpoint and discards the reply. loginState and the authorization
     * header are left unchanged.
     */
    public void logOut() {
        var requestLoginUrl = String.format("%s/logoutDevice", settingsProvider.getSettingsModel().getOtpSettings().getRequestWbAuthUrl());
        httpManager.post(requestLoginUrl, 3);
    }

    /**
     * Logs in with device identifiers instead of a token. The IMEI and IMSI are sent both at the
     * top level and inside loginExtendedData. Any exception, including a failure to parse the
     * reply body, becomes Failed/AuthenticationException.
     */
    public LoginResult loginByDevice() {
        LoginResult result;
        var loginMetaData = getLoginMetaData();
        try {
            Logger.info(LOG_TAG, String.format("loginByDevice() - trying to login using imei: %s imsi: %s", loginMetaData.getImei(), loginMetaData.getImsi()));
            //send login request to server
            var requestLoginUrl = String.format("%s/loginByDevice", settingsProvider.getSettingsModel().getOtpSettings().getRequestWbAuthUrl());
            var requestBody = createLoginRequestBody(LoginType.Auto);
            requestBody.put("imei", loginMetaData.getImei());
            requestBody.put("imsi", loginMetaData.getImsi());

            var response = httpManager.post(requestLoginUrl, requestBody.toString(), 5);
            if (response.isSucceeded()) {
                var userAuthentication = new Gson().fromJson(response.getBody(), UserAuthentication.class);
                result = handleUserAuthentication(new UserAuthenticationResult(userAuthentication, LoginReason.None));
            }
            else {
                LoginReason loginReason;
                // Example: a 404 reply gives Failed/InappropriateLoginAutoMethod, while a 500
                // gives UnknownResponseCode and is logged.
                switch (response.getCode()) {
                    case 400:
                        loginReason = LoginReason.WrongData;
                        break;
                    case 404:
                        loginReason = LoginReason.InappropriateLoginAutoMethod;
                        break;
                    default:
                        Logger.error(LOG_TAG, "loginByDevice() - unknown response code " + response.getCode());
                        loginReason = LoginReason.UnknownResponseCode;
                        break;
                }
                result = new LoginResult(LoginState.Failed, loginReason);
            }
        }
        catch (Exception e) {
            Logger.error(LOG_TAG, "loginByDevice() - error:", e);
            result = new LoginResult(LoginState.Failed, LoginReason.AuthenticationException);
        }
        // Unlike login, the state is set only after the request finishes, so it is never
        // InProgress on this path.
        loginState = result.getLoginState();
        loginReason = result.getLoginReason();

        if (loginState == LoginState.Success) {
            Logger.info(LOG_TAG, "loginByDevice() - success");
        }
        else {
            Logger.error(LOG_TAG, "loginByDevice() - failed, reason " + loginReason);
        }
        return result;
    }

    /**
     * Builds the JSON used by both login calls. It holds the vendor (the login type), the client
     * app ID, an optional role, the client version and the package name, plus a loginExtendedData
     * object with device details and empty push tokens. It fetches its own metadata, so the device
     * ID lookup runs again here.
     */
    private JSONObject createLoginRequestBody(LoginType vendor) throws JSONException {
        LoginMetaData loginMetaData = getLoginMetaData();

        JSONObject body = new JSONObject();
        body.put("vendor", vendor.toString());
        body.put("clientAppId", settingsProvider.getSettingsModel().getOtpSettings().getOtpApplicationID());
        if (clientRole != null)
            body.put("clientRole", clientRole.toString());
        body.put("clientVersion", loginMetaData.getClientVersion());
        body.put("appId", loginMetaData.getAppId());

        JSONObject loginExtendedData = new JSONObject();
        // A failure while filling the extended data is only printed. The body still gets whatever
        // fields were added before the failure.
        try {
            loginExtendedData.put("imei", loginMetaData.getImei());
            loginExtendedData.put("imsi", loginMetaData.getImsi());
            loginExtendedData.put("deviceType", "android");
            loginExtendedData.put("deviceModel", loginMetaData.getDeviceModel());
            loginExtendedData.put("osVersion", loginMetaData.getOsVersion());
            loginExtendedData.put("appVersion", loginMetaData.getAppVersion());
            loginExtendedData.put("notificationToken", "");
            loginExtendedData.put("voipToken", "");

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        body.put("loginExtendedData", loginExtendedData);
        return body;
    }

    /**
     * Posts the access token to the login endpoint and maps the reply into a
     * UserAuthenticationResult. It never throws; exceptions become AuthenticationException with a
     * null user.
     */
    private UserAuthenticationResult authenticate(String token, LoginType loginType) {
        this.loginType = loginType;
        Logger.info(LOG_TAG, "authenticate() - requesting Wb Authentication Token");
        try {
            //send login request to server
            var requestLoginUrl = String.format("%s/login", settingsProvider.getSettingsModel().getOtpSettings().getRequestWbAuthUrl());
            var requestBody = createLoginRequestBody(loginType);
            requestBody.put("accessToken", token);
            UserAuthentication userAuthentication = null;
            LoginReason loginFailReason = LoginReason.None;
            var response = httpManager.postJSON(requestLoginUrl, requestBody.toString(), 5);
            // The check passes when there is a response that either failed or has a non-empty
            // body. A null response, or a success with an empty body, falls to the empty-result
            // branch.
            if (response != null && (response.isSucceeded() == false || TextUtils.isEmpty(response.getBody()) == false)) {
                if (response.isSucceeded()) {
                    userAuthentication = new Gson().fromJson(response.getBody(), UserAuthentication.class);
                }
                else {
                    // 400 maps to InappropriateLoginSmsMethod, 404 to UserNotExist, 426 to
                    // UpdateVersionRequired and anything else to AuthenticationUnhandledCode.
                    // userAuthentication stays null, so getWbTokenAutoLogin reports the failure
                    // with that reason.
                    switch (response.getCode()) {
                        case 400:
                            loginFailReason = LoginReason.InappropriateLoginSmsMethod;
                            break;
                        case 404:
                            loginFailReason = LoginReason.UserNotExist;
                            break;
                        case 426:
                            loginFailReason = LoginReason.UpdateVersionRequired;
                            break;
                        default:
                            loginFailReason = LoginReason.AuthenticationUnhandledCode;
                            break;
                    }
                }
            }
            else {
                Logger.info(LOG_TAG, "authenticate() - request failed, got empty result");
                return new UserAuthenticationResult(null, LoginReason.AuthenticationEmptyResult);
            }

            Logger.info(LOG_TAG, "authenticate() - success");
            return new UserAuthenticationResult(userAuthentication, loginFailReason);
        }
        catch (Exception e) {
            Logger.error(LOG_TAG, "authenticate() - error:", e);
            return new UserAuthenticationResult(null, LoginReason.AuthenticationException);
        }
    }

    /**
     * Posts the current state and reason on the SDK event bus; only onEvent calls it.
     */
    private void fireLoginStateChange() {
        SdkEventBusProvider.get().post(new LoginStateChangeEvent(loginState, loginReason));
    }


    /**
     * Turns a parsed auth reply into a session. The access token and token type must be non-empty
     * and the extended details must carry a user ID, or it fails before touching any service.
     */
    private LoginResult handleUserAuthentication(UserAuthenticationResult userAuthentication) {
        if (userAuthentication.getUserAuthentication() == null || TextUtils.isEmpty(userAuthentication.getUserAuthentication().getAccessToken())
                || TextUtils.isEmpty(userAuthentication.getUserAuthentication().getTokenType()))
        {
            Logger.error(LOG_TAG, "handleUserAuthentication() - Invalid authentication response: " + userAuthentication.getUserAuthentication());
            return new LoginResult(LoginState.Failed,LoginReason.AuthenticationEmptyResult);
        }

        // The header is the token type and token joined by a space: type Bearer and token abc give
        // "Bearer abc".
        final String authorizationHeader = String.format("%s %s", userAuthentication.getUserAuthentication().getTokenType(), userAuthentication.getUserAuthentication().getAccessToken());
        var extendedDetails = userAuthentication.getUserAuthentication().getExtendedDetails();
        String userId = extendedDetails == null ? null : extendedDetails.getUserId();
        if (userId == null) {
            Logger.error(LOG_TAG, "handleUserAuthentication() - Failed to get user id from authentication response: " + userAuthentication.getUserAuthentication());
            return new LoginResult(LoginState.Failed,LoginReason.AuthenticationEmptyUserId);
        }
        //drop the suffix after the last underscore
        if (userId.contains("_")) {
            // Example: u42_7 becomes u42 and a_b_c becomes a_b. This shortened ID goes to
            // restService, while XMPP below gets the full one.
            userId = userId.substring(0, userId.lastIndexOf("_"));
        }

        // Each step from here on has side effects, and the header stays set even if the account
        // load below fails.
        httpManager.setAuthorization(authorizationHeader);
        restService.start(userId, userAuthentication.getUserAuthentication().getOrgId());
        var account = restService.loadAccount();
        if (account == null || TextUtils.isEmpty(account.getUserId())) {
            Logger.error(LOG_TAG, "handleUserAuthentication() - Failed to load user profile");
            return new LoginResult(LoginState.Failed,LoginReason.GetUserProfile);
        }
        Logger.debug(LOG_TAG, "handleUserAuthentication() - LoggedIn successfully");
        UserAuthentication user = userAuthentication.getUserAuthentication();
        // On success it saves the auth details, registers with SIP, and connects XMPP with the
        // full user ID, password, display name and org from the reply.
        settingsProvider.updateUserAuthenticationDetails(user);
        sipService.register();
        xmppService.connect(user.getExtendedDetails().getUserId(), user.getExtendedDetails().getPassword(), user.getExtendedDetails().getDisplayName(), user.getOrgId());
        return new LoginResult(LoginState.Success, LoginReason.None);
    }

    /**
     * A null user (no response, empty body, failure code or exception) becomes a Failed result
     * carrying authenticate's reason. Otherwise the session is set up.
     */
    private LoginResult getWbTokenAutoLogin(String token) {
        var userAuthentication = authenticate(token, loginType);
        if (userAuthentication.getUserAuthentication() == null) {
            return new LoginResult(LoginState.Failed, userAuthentication.getLoginReason());
        }
        return handleUserAuthentication(userAuthentication);
    }

    @Subscribe
    public void onEvent(SettingsChangedEvent event) {
        // Events that arrive before initialize are ignored.
        if (!isInitialized) {
            return;
        }
        if (event.getNewSettingsModel().getLoginType() == event.getOldSettingsModel().getLoginType()) {
            //login type unchanged - keep the current session
            return;
        }
        // A changed login type drops the authorization header, marks the session
        // Expired/TokenExpired and posts a LoginStateChangeEvent.
        httpManager.setAuthorization(null);

        loginState = LoginState.Expired;
        loginReason = LoginReason.TokenExpired;
        fireLoginStateChange();
    }

    /**
     * Collects device and app details for login bodies. If the device ID is empty or null (no
     * phone-state permission, or the lookup returns nothing), a generated ID kept in a file is
     * used instead. If the package info can't be read, the version code stays 0 and the version
     * name stays empty.
     */
    public LoginMetaData getLoginMetaData(){
        String imei = getDeviceImei();
        if (TextUtils.isEmpty(imei)) {
            imei = getSelfGenerateImei();
        }
        String imsi = getIMSI();
        String deviceModel = getDeviceName();
        String osVersion = Build.VERSION.RELEASE;
        int appVersion = 0;
        String appVersionName = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException | RuntimeException e) {
            e.printStackTrace();
        }
        String appId = context.getApplicationInfo().packageName;
        LoginMetaData loginMetaData = new LoginMetaData();
        loginMetaData.setImei(imei);
        loginMetaData.setImsi(imsi);
        loginMetaData.setDeviceModel(deviceModel);
        loginMetaData.setOsVersion(osVersion);
        loginMetaData.setDeviceType("android");
        loginMetaData.setClientVersion(appVersion);
        loginMetaData.setAppId(appId);
        loginMetaData.setAppVersion(appVersionName);
        return loginMetaData;
    }

    private String getIMSI(){
        //since Android 10 (API level 29) access to device imsi is forbidden
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            return null;
        }

        // Without READ_PHONE_STATE it returns null instead of asking the TelephonyManager.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return  null;
        }
        return telephonyManager.getSubscriberId();
    }


    /**
     * Builds a random ID from a UUID and the current time, cut to at most 25 characters from the
     * front.
     */
    private String generateDeviceImei(){
        final String combinedUUID = String.format("%s-%s", UUID.randomUUID().toString(), Long.toString(new Date().getTime()));
        int limit = combinedUUID.length() > 25 ? 25 : combinedUUID.length();
        return combinedUUID.substring(0, limit);
    }

    private String getSelfGenerateImei(){
        // A stored ID is reused after trimming. A missing or blank file produces a new ID, which
        // is written back so later calls can read it.
        String savedImei = FileUtils.getFileContentFromItalkExternalStorage(IMEI_FILE_NAME);
        if(savedImei != null && !TextUtils.isEmpty(savedImei.trim())){
            return savedImei.trim();
        }
        savedImei = generateDeviceImei();
        FileUtils.writeFileToItalkExternalStorage(IMEI_FILE_NAME, savedImei);
        return savedImei;

    }

    private String getDeviceImei() {
        String deviceUniqueIdentifier = "";

        // Without READ_PHONE_STATE this returns the empty string, which getLoginMetaData takes as
        // the cue to use the stored fallback ID. The check comes before the API 29 branch, so the
        // Android ID is also read only when the permission is granted.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return  deviceUniqueIdentifier;
        }
        //since Android 10 (API level 29) the device imei isn't available, the Android ID is used instead
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            deviceUniqueIdentifier = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return  deviceUniqueIdentifier;
        }
        //below API level 26 only the deprecated getDeviceId is available
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            deviceUniqueIdentifier = this.telephonyManager.getDeviceId();
        }
        //since Android 8 (API level 26) TelephonyManager.getImei is used
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            deviceUniqueIdentifier = this.telephonyManager.getImei();
        }
        return deviceUniqueIdentifier;
    }
    /**
     * Prefixes the manufacturer unless the model already starts with it, ignoring case. For
     * example, acme with X100 gives "Acme X100", and acme with "acme X100" also gives "Acme X100".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character and leaves the rest as is; null or empty input gives an
     * empty string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
