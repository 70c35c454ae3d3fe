/*
 * Runs a three-step one-time-password login against HTTP endpoints taken from OtpSettings.
 * requestOtp asks for a code to be sent to a phone number. requestUserTokenByOtpCode exchanges
 * that code for a user token. requestAccessToken trades the user token for a fresh user token plus
 * an access token. Each step posts a JSON body holding the application ID through the injected
 * HttpManager and reads RetCode and RetDesc from the reply, where RetCode "0" means success.
 * Results and error kinds reach callers only through the listener, because every request method
 * returns void, so initialize() and setListener() must run before any request.
 */
package com.vellerex.italk.service.generalService;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.OtpSettings;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

/**
 * OtpController - Requesting OTP
 * 1. Call requestOtp(), 2. Register onRequestOtpResult()
 * */

@EBean
public class PelephoneOtpController extends BaseOtpController {
    public PelephoneOtpController() {
    }

    private static final String LOG_TAG = PelephoneOtpController.class.getSimpleName();

    /* Consts */
    private static final String PCL_REQUEST_SUCCESS_CODE = "0";
    /**
     * Compared case-insensitively against the reply's RetCode; with "1" the RetDesc text then
     * selects the specific failure callback.
     */
    private static final String PCL_REQUEST_OTP_FAILURE_CODE = "1";
    private static final String PCL_INVALID_VERIFICATION_CODE = "18";
    private static final String PCL_TOO_MANY_RETRIES_CODE = "16";
    /**
     * Matched exactly, case included, against RetDesc; any other description gets no specific
     * callback.
     */
    private static final String PCL_USER_NOT_EXIST_DESC = "Failed to Authinticate";
    private static final String PCL_INVALID_PHONE_NUMBER_DESC = "Bad Params";

    /**
     * Receives every outcome of the three requests and is dereferenced without a null check, so
     * setListener() must come first.
     */
    private IOtpControllerListener onRequestListener;
    /**
     * Supplies the application ID and the three endpoint URLs; assigned only by initialize().
     */
    private OtpSettings otpSettings;

    @Bean
    HttpManager httpManager;

    @Bean
    SettingsService settingsService ;
    /**
     * Holds the user token from the last successful requestAccessToken and stays null until one
     * succeeds.
     */
    private String updatedUserToken = null;


    @Override
    public void initialize(OtpSettings otpSettings) {

        this.otpSettings = otpSettings;
    }

    @Override
    public void setListener(IOtpControllerListener listener) {
        this.onRequestListener = listener;
    }

    @Override
    public void requestOtp(String phoneNumber) {
        // Null here, or empty in the next branch, fails at once with onRequestOtpResult(false) and
        // sends nothing.
        if (otpSettings.getOtpApplicationID() == null || otpSettings.getRequestOtpUrl() == null || phoneNumber == null){
            this.onRequestListener.onRequestOtpResult(false);
        }else if (otpSettings.getOtpApplicationID().isEmpty() || otpSettings.getRequestOtpUrl().isEmpty() || phoneNumber.isEmpty()){
            this.onRequestListener.onRequestOtpResult(false);
        }else{
            // Sends the local form, e.g. "+9721234567" becomes "01234567"; other numbers go
            // unchanged.
            String adjustedPhoneNumber = replaceCountryCode(phoneNumber);

            try {

                JSONObject requestObj = new JSONObject();
                requestObj.put("ApplicationID", otpSettings.getOtpApplicationID());
                requestObj.put("MDN", adjustedPhoneNumber);
                // A null reply is treated as a transport failure and reported as false.
                JSONObject response = httpManager.postJSON(otpSettings.getRequestOtpUrl(), requestObj);

                String returnCode = null;
                String returnDesc = null;

                if (response == null){
                    Logger.error(LOG_TAG, "requestOtp failed");
                    this.onRequestListener.onRequestOtpResult(false);
                    return;
                }else{

                    // getString throws JSONException if either key is absent; the catch below then
                    // leads to a false result.
                    returnCode = response.getString("RetCode");
                    returnDesc = response.getString("RetDesc");
                    if (returnCode.compareToIgnoreCase(PCL_REQUEST_SUCCESS_CODE) == 0){
                        this.onRequestListener.onRequestOtpResult(true);
                        return;
                    }else{
                        Logger.error(LOG_TAG, "requestOtp failure - " + response.toString());

                        // These specific callbacks do not return, so execution falls through to
                        // the final onRequestOtpResult(false) as well.
                        if (returnCode.compareToIgnoreCase(PCL_TOO_MANY_RETRIES_CODE) == 0){
                            // Too many retries
                            onRequestListener.onTooManyRetiesException();
                        }else if(returnCode.compareToIgnoreCase(PCL_REQUEST_OTP_FAILURE_CODE) == 0){
                            if (returnDesc.equals(PCL_INVALID_PHONE_NUMBER_DESC)){
                                // Invalid phone number
                                onRequestListener.onInvalidPhoneNumber();
                            }else if (returnDesc.equals(PCL_USER_NOT_EXIST_DESC)){
                                // User account does not exist
                                onRequestListener.onUserNotExist();
                            }
                        }
                    }

                }

            } catch (Exception e) {
                Logger.error(LOG_TAG, "requestOtp(): Error:",e);
            }
            // Reached after any non-success RetCode or a caught exception, so the listener gets
            // false after any specific failure callback.
            this.onRequestListener.onRequestOtpResult(false);
        }
    }

    /**
     * Posts the phone number, the code and Register "N" to the user-token URL; on RetCode "0" the
     * UserToken goes to onRequestUserTokenByOtpCodeResult.
     */
    @Override
    public void requestUserTokenByOtpCode(String otpCode, String phoneNumber) {

        String UserToken = null;
        try {

            String adjustedPhoneNumber = replaceCountryCode(phoneNumber);
            JSONObject requestObj = new JSONObject();
            requestObj.put("ApplicationID", otpSettings.getOtpApplicationID());
            requestObj.put("MDN", adjustedPhoneNumber);
            requestObj.put("OTP", otpCode);
            requestObj.put("Register", "N");

            JSONObject response = httpManager.postJSON(otpSettings.getRequestUserTokenUrl(), requestObj);
            String returnCode = null;
            String returnDesc = null;

            if (response == null){
                Logger.error(LOG_TAG, "getUserTokenByOtpCode failed");
                this.onRequestListener.onRequestUserTokenByOtpCodeResult(null);
                return;
            }else{

                returnCode = response.getString("RetCode");
                returnDesc = response.getString("RetDesc");
                if (returnCode.compareToIgnoreCase(PCL_REQUEST_SUCCESS_CODE) == 0){
                    UserToken = response.getString("UserToken");
                    if(UserToken!=null){
                        this.onRequestListener.onRequestUserTokenByOtpCodeResult(UserToken);
                        return;
                    }

                }else{
                    Logger.error(LOG_TAG, "GetTokenByOtp");

                    // Every non-success code returns without a result callback; only code "18"
                    // triggers onInvalidVerificationCode, and other codes only log.
                    if (returnCode.compareToIgnoreCase(PCL_INVALID_VERIFICATION_CODE) == 0){
                        // Invalid verification code
                        onRequestListener.onInvalidVerificationCode();
                    }
                    return;
                }
            }

        } catch (Exception e) {
            Logger.error(LOG_TAG, "requestUserTokenByOtpCode failed");
        }
        // Reached on a caught exception, such as a missing RetCode, RetDesc or UserToken key, and
        // reports null.
        this.onRequestListener.onRequestUserTokenByOtpCodeResult(null);
    }

    /**
     * Posts the user token with Register "N" and expects RetCode "0" plus non-empty UserToken and
     * AccessToken; a non-success code or an empty field calls onCriticalError instead of a result.
     */
    @Override
    public void requestAccessToken(String userToken) {
        try{

            JSONObject requestObj = new JSONObject();
            requestObj.put("ApplicationID", otpSettings.getOtpApplicationID());
            requestObj.put("UserToken", userToken);
            requestObj.put("Register", "N");


            JSONObject response = httpManager.postJSON(otpSettings.getRequestAccessTokenUrl(), requestObj);
            String retCode = null;

            if (response == null){
                Logger.error(LOG_TAG, "getAccessToken failed");
                this.onRequestListener.onRequestAccessTokenResult(null, null);
                return;
            }else{
                retCode = response.getString("RetCode");
                if (retCode.compareToIgnoreCase(PCL_REQUEST_SUCCESS_CODE) != 0){
                    Logger.error(LOG_TAG, "getAccessToken failed, RetCode is " + response.getString("RetCode") + " " + response.get("RetDesc"));
                    this.onRequestListener.onCriticalError();
                    return;
                }
                // retrieves the new user token
                String outUserToken = response.optString("UserToken");
                // optString yields "" for an absent key, so this check covers a missing token as
                // well as an empty one.
                if (outUserToken.isEmpty()){
                    Logger.error(LOG_TAG, " - requestAccessToken() error : Malformed response could find 'UserToken' key.");
                    this.onRequestListener.onCriticalError();
                    return;
                }
                // An absent AccessToken makes getString throw instead; the catch then logs and
                // sends no callback.
                String outAccessToken = response.getString("AccessToken");
                if (outAccessToken.isEmpty()){
                    Logger.error(LOG_TAG, " - requestAccessToken() error : Malformed response could find 'AccessToken' key.");
                    this.onRequestListener.onCriticalError();
                    return;
                }

                // Stored before notifying so getUserToken() already returns the new token inside
                // the callback.
                updatedUserToken = outUserToken;
                this.onRequestListener.onRequestAccessTokenResult(outUserToken, outAccessToken);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "requestAccessToken failed ");
        }
    }

    /**
     * Returns null until a requestAccessToken call has succeeded; each later success overwrites
     * it.
     */
    @Override
    // Should be called after requestAccessToken response.
    public String getUserToken(){
        return updatedUserToken;
    }

    /*************Private Methods*************/
    private String replaceCountryCode(String phoneNumber) {
        // Null passes through; only a number starting with "+972" is rewritten, and replace swaps
        // every occurrence of that prefix for "0".
        if(phoneNumber == null) {
            return phoneNumber;
        }

        if(phoneNumber.startsWith("+972"))
            phoneNumber = phoneNumber.replace("+972","0");

        return phoneNumber;
    }
}
