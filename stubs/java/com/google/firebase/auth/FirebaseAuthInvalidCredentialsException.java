// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): the
// credential or phone number was rejected. Error codes used: ERROR_INVALID_PHONE_NUMBER,
// ERROR_INVALID_VERIFICATION_CODE, ERROR_SESSION_EXPIRED.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
