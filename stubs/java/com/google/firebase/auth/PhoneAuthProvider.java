// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): phone
// number verification. Instead of an SMS, the code "sent" is written to the log (tag FirebaseAuth,
// one line with the phone number and the code); the callbacks get a verification id through
// onCodeSent on the caller's executor. A number not in E.164 form (+ and 8 to 15 digits) fails with
// ERROR_INVALID_PHONE_NUMBER. A verification stays valid for five minutes.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "FirebaseAuth";
    private static final long SESSION_LIFETIME_MS = TimeUnit.MINUTES.toMillis(5);

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, Verification> verifications = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static class Verification {
        final String phoneNumber;
        final String code;
        final long createdAt;

        Verification(String phoneNumber, String code, long createdAt) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.createdAt = createdAt;
        }

        boolean isExpired() {
            return System.currentTimeMillis() - createdAt > SESSION_LIFETIME_MS;
        }
    }

    /**
     * Lets a later request ask for the code to be sent again to the same number.
     */
    public static class ForceResendingToken {
        private final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || smsCode == null) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without both verificationId and smsCode");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Sends (logs) a fresh six-digit code for the number. The timeout is the auto-retrieval window
     * of the real service; no code is ever retrieved automatically here, so it is not used.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken forceResendingToken) {
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            executor.execute(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.")));
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        synchronized (verifications) {
            verifications.put(verificationId, new Verification(phoneNumber, code, System.currentTimeMillis()));
        }
        Log.i(TAG, "Verification code for " + phoneNumber + ": " + code
                + (forceResendingToken != null && phoneNumber.equals(forceResendingToken.phoneNumber) ? " (resent)" : ""));
        ForceResendingToken token = new ForceResendingToken(phoneNumber);
        executor.execute(() -> callbacks.onCodeSent(verificationId, token));
    }

    static Verification findVerification(String verificationId) {
        synchronized (verifications) {
            return verifications.get(verificationId);
        }
    }
}
