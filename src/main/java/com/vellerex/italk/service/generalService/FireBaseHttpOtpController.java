/*
 * Confirms an SMS code by posting it, together with a verification ID, to an HTTP
 * phone-verification endpoint, and reports each outcome through an IOtpControllerListener. It
 * never sends codes itself: requestOtp only logs. The verification ID must be supplied through
 * setVerificationId, which also reports the code request as done. A successful confirmation stores
 * the returned user ID, and getUserToken then hands that ID out.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vellerex.italk.R;
import com.vellerex.italk.service.utils.ResourcesHelper;
import com.google.firebase.auth.PhoneAuthCredential;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.OtpSettings;

import java.util.concurrent.Executor;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.json.JSONObject;

@EBean
public class FireBaseHttpOtpController extends BaseOtpController implements Executor {

    private final String LOG_TAG = FireBaseHttpOtpController.class.getName();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected Context mContext;

    @Bean
    HttpManager httpManager;

    private IOtpControllerListener onRequestListener;

    private String verificationID;

    private String phoneUID = null;

    @Override
    public void setListener(IOtpControllerListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    @Override
    public void initialize(OtpSettings otpSettings) {
    }

    @Override
    public void requestOtp(String phoneNumber) {
        Log.e(LOG_TAG, "requestOtp error: please use WebView inorder to request OTP");
    }

    /**
     * Calls the listener right away, so setListener must come first. The stored ID is what
     * requestUserTokenByOtpCode sends as sessionInfo.
     */
    public void setVerificationId(String vid) {
        verificationID = vid;
        // update client that call request is also complete
        onRequestListener.onRequestOtpResult(true);
    }

    @Override
    public void requestUserTokenByOtpCode(String otpCode, String phoneNumber) {
        try {
            // http post request to confirm the otpCode and get PHONE UID

            String url = "https://www.googleapis.com/identitytoolkit/v3/relyingparty/verifyPhoneNumber?key=" + ResourcesHelper.getString(R.string.google_http_api_key);

            JSONObject body = new JSONObject();
            body.put("sessionInfo", verificationID);
            body.put("code",  otpCode);

            JSONObject reply = httpManager.postJSON(url, body );
            // A null reply is reported through onRequestOtpResult(false), not as a null token.
            if (reply == null) {
                Logger.error(LOG_TAG, "requestUserTokenByOtpCode failed");
                onRequestListener.onRequestOtpResult(false);
                return;
            }

            if(reply.has("error")) {
                JSONObject error = reply.getJSONObject("error");
                String errorMsg = error.getString("message");
                Logger.error(LOG_TAG, "requestUserTokenByOtpCode error: " + errorMsg );
                // Only INVALID_CODE returns early. Any other error falls through, getString then
                // throws on the missing fields, and the catch reports onCriticalError.
                if(errorMsg.equals("INVALID_CODE"))
                {
                    onRequestListener.onInvalidVerificationCode();
                    return;
                }
            }


            String phone = reply.getString("phoneNumber");
            String uid = reply.getString("localId");

            // An empty phone number or ID reports a null token. Otherwise the ID becomes the token
            // kept for getUserToken.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(uid)) {
                onRequestListener.onRequestUserTokenByOtpCodeResult(null);
            } else {
                Logger.error(LOG_TAG, "GetTokenByOtp");
                phoneUID = uid;
                onRequestListener.onRequestUserTokenByOtpCodeResult(uid);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "requestUserTokenByOtpCode error: " + e.getMessage());
            if (onRequestListener != null) {
                onRequestListener.onCriticalError();
            }
        }
    }

    /**
     * Runs each task on the main thread by posting it to a handler bound to the main looper.
     */
    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }


    @Override
    public String getUserToken() {
        return phoneUID;
    }

    /**
     * Makes no network call: the user token is passed back as both the access token and the
     * refresh token.
     */
    @Override
    public void requestAccessToken(String userToken) {
        onRequestListener.onRequestAccessTokenResult(userToken, userToken);
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {

    }
}
