/*
 * Runs phone sign-in through Firebase Auth and reports every step to an IOtpControllerListener.
 * requestOtp asks Firebase to send a code and keeps the verification ID and resend token returned
 * in onCodeSent. requestUserTokenByOtpCode combines that ID with the code the user typed into a
 * credential. signInWithPhoneAuthCredential signs in with the credential and stores the user's
 * UID, which getUserToken returns. The calls depend on this order: the FirebaseAuth instance and
 * the verification ID are only set during requestOtp. Firebase callbacks are run through this
 * object as an Executor, so they execute on the main thread.
 */
package com.vellerex.italk.service.generalService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pelberen.sdk.models.OtpSettings;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EBean;

@EBean
public class FireBaseOtpController extends BaseOtpController implements Executor {

    /**
     * Log tag built from the simple class name.
     */
    private final String LOG_TAG = FireBaseOtpController.class.getSimpleName();

    private OtpSettings otpSettings;

    private IOtpControllerListener onRequestListener;

    private FirebaseAuth mAuth;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null before any code is sent. It is then replaced on each onCodeSent and passed to the next
     * verifyPhoneNumber call.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken = null;

    private String verificationID;

    /**
     * Null until a sign-in succeeds with a user that has both a UID and a phone number.
     */
    private String phoneUID = null;

    protected Context mContext;

    /**
     * Timeout in seconds passed to verifyPhoneNumber.
     */
    private static final long VerifyPhoneNumberTimeout = 30;

    @Override
    public void setListener(IOtpControllerListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    @Override
    public void initialize(OtpSettings otpSettings) {
        this.otpSettings = otpSettings;
    }

    /**
     * Results come back asynchronously through the callbacks, not as a return value. Only
     * exceptions thrown while setting up the request are reported from here, as onCriticalError.
     */
    @Override
    public void requestOtp(String phoneNumber) {
        try {
            // Uses mContext, which the generated subclass sets, so instances must come from
            // FireBaseOtpController_.
            FirebaseApp.initializeApp(mContext);
            mAuth = FirebaseAuth.getInstance();
            PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    Log.d(LOG_TAG, "onVerificationCompleted:" + credential);
                    signInWithPhoneAuthCredential(credential);
                    onRequestListener.onRequestOtpResult(true);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    Log.d(LOG_TAG, "onVerificationFailed:" + e.getMessage());
                    // Rate limiting, network failures and rejected phone numbers each get their
                    // own callback. Every other failure becomes onRequestOtpResult(false).
                    if (e instanceof FirebaseTooManyRequestsException) {
                        onRequestListener.onTooManyRetiesException();

                    } else if (e instanceof FirebaseNetworkException) {
                        Log.d(LOG_TAG, "FirebaseNetworkException" + e.getMessage());
                        // A network failure is reported to the listener as a session timeout.
                        onRequestListener.onOtpSessionTimeout();
                    } else if (e instanceof FirebaseAuthInvalidCredentialsException) {
                        String errorCode = ((FirebaseAuthInvalidCredentialsException) e).getErrorCode();
                        if (errorCode.equals("ERROR_INVALID_PHONE_NUMBER")) {
                            onRequestListener.onInvalidPhoneNumber();
                        } else {
                            onRequestListener.onRequestOtpResult(false);
                        }
                    } else {
                        onRequestListener.onRequestOtpResult(false);
                    }
                }

                @Override
                public void onCodeSent(String verificationId,
                                       PhoneAuthProvider.ForceResendingToken token) {
                    // The SMS verification code has been sent to the provided phone number, we
                    // now need to ask the user to enter the code and then construct a credential
                    // by combining the code with a verification ID.
                    Log.d(LOG_TAG, "onCodeSent - verification ID:" + verificationId);

                    // Save verification ID and resending token so we can use them later
                    verificationID = verificationId;
                    // On a first request this replaces null. On a resend it replaces the previous
                    // token.
                    mResendToken = token;
                    onRequestListener.onRequestOtpResult(true);
                }
            };

            // The executor passed in is this object, so the callbacks above run via execute on the
            // main thread.
            PhoneAuthProvider.getInstance()
                    .verifyPhoneNumber(phoneNumber, VerifyPhoneNumberTimeout, TimeUnit.SECONDS,
                            this, mCallbacks, mResendToken);
        } catch (Exception e) {
            Log.e(LOG_TAG, "requestOtp error: " + e.getMessage());
            if (onRequestListener != null) {
                onRequestListener.onCriticalError();
            }
        }
    }

    @Override
    public void requestUserTokenByOtpCode(String otpCode, String phoneNumber) {
        try {
            // Uses the verification ID from the last onCodeSent. Any exception while building the
            // credential or starting sign-in goes to the catch and is reported as onCriticalError.
            signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationID, otpCode));
        } catch (Exception e) {
            Log.e(LOG_TAG, "requestUserTokenByOtpCode error: " + e.getMessage());
            if (onRequestListener != null) {
                onRequestListener.onCriticalError();
            }
        }
    }

    /**
     * Returns null until signInWithPhoneAuthCredential has succeeded.
     */
    @Override
    public String getUserToken() {
        return phoneUID;
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            // Relies on mAuth having been set by requestOtp. The completion listener also runs
            // through this Executor.
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener(this, task -> {
                        Log.d(LOG_TAG, "task.isSuccessful() : " + task.isSuccessful());
                        if (task.isSuccessful() && task.getResult() != null) {
                            // Sign in success, report the signed in user's UID
                            FirebaseUser user = task.getResult().getUser();
                            // A successful task still counts as a failure unless the user has both
                            // a UID and a phone number, and a failure here reports a null token.
                            if (user != null && user.getUid() != null && user.getPhoneNumber() != null) {
                                Log.d(LOG_TAG, "signInWithCredential:success for user phone number: " + user.getPhoneNumber());
                                phoneUID = user.getUid();
                                onRequestListener.onRequestUserTokenByOtpCodeResult(phoneUID);
                            } else {
                                final StringBuilder fail = new StringBuilder("signInWithCredential failed");
                                if (user != null)
                                    fail.append(" user phone number: " + user.getPhoneNumber());
                                Log.d(LOG_TAG, String.valueOf(fail));
                                onRequestListener.onRequestUserTokenByOtpCodeResult(null);
                            }
                        } else {
                            // Sign in failed
                            Log.w(LOG_TAG, "signInWithCredential:failure", task.getException());

                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // Expired session or wrong verification code
                                String errorCode = ((FirebaseAuthInvalidCredentialsException) task.getException()).getErrorCode();
                                // An expired session goes to onCriticalError, and a wrong code
                                // goes to onInvalidVerificationCode. Both return early, so no null
                                // token is reported for them.
                                if (errorCode.compareTo("ERROR_SESSION_EXPIRED") == 0) {
                                    Log.d(LOG_TAG, "ERROR_SESSION_EXPIRED : " + ((FirebaseAuthInvalidCredentialsException) task.getException()).getErrorCode());
                                    onRequestListener.onCriticalError();
                                    return;

                                } else if (errorCode.equals("ERROR_INVALID_VERIFICATION_CODE")) {
                                    onRequestListener.onInvalidVerificationCode();
                                    Log.d(LOG_TAG, "Invalid verification code.error code : " + ((FirebaseAuthInvalidCredentialsException) task.getException()).getErrorCode());
                                    return;
                                }
                            }
                            // Any other sign-in failure, including exceptions that are not
                            // invalid-credential errors, reports a null token.
                            onRequestListener.onRequestUserTokenByOtpCodeResult(null);
                        }
                    });
        } catch (Exception e) {
            Log.e(LOG_TAG, "signInWithPhoneAuthCredential error: " + e.getMessage());
            if (onRequestListener != null) {
                onRequestListener.onCriticalError();
            }
        }
    }

    /**
     * Posts each task to the main-looper handler, so Firebase callbacks reach the listener on the
     * main thread.
     */
    @Override
    public void execute(Runnable runnable) {
        mHandler.post(runnable);
    }


    /**
     * Makes no network call: the user token is passed back as both the access token and the
     * refresh token.
     */
    @Override
    public void requestAccessToken(String userToken) {
        onRequestListener.onRequestAccessTokenResult(userToken, userToken);
    }

}
