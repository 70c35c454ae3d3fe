// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): signs in
// with a phone credential against the verifications PhoneAuthProvider handed out in this process.
// The right code gives a FirebaseUser whose uid is "firebase-" + the phone number's digits; a wrong
// code fails with ERROR_INVALID_VERIFICATION_CODE, an unknown or expired verification with
// ERROR_SESSION_EXPIRED.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        PhoneAuthProvider.Verification verification = PhoneAuthProvider.findVerification(credential.getVerificationId());
        if (verification == null || verification.isExpired()) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_SESSION_EXPIRED",
                    "The sms code has expired. Please re-send the verification code to try again."));
        } else if (!verification.code.equals(credential.getSmsCode())) {
            source.setException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        } else {
            source.setResult(new AuthResult(FirebaseUser.forPhoneNumber(verification.phoneNumber)));
        }
        return source.getTask();
    }
}
