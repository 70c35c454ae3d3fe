// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served): the user a
// phone sign-in produced. The uid is "firebase-" followed by the digits of the phone number, so the
// same number always gives the same user.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    static FirebaseUser forPhoneNumber(String phoneNumber) {
        return new FirebaseUser("firebase-" + phoneNumber.replaceAll("[^0-9]", ""), phoneNumber);
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
