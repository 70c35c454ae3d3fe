package com.pelberen.sdk.models;

public enum LoginType {
    OTP_PCL(0, "pelephone"),//get OTP via HTTP
    OTP_FIRE_BASE(1, "firebase"),// get OTP by CGM
    /**
     * This shares the name "firebase" with OTP_FIRE_BASE, so toString and getName cannot tell the
     * two apart. Use get() or the constant itself.
     */
    OTP_FIRE_BASE_HTTP(2, "firebase"),//get OTP via HTTP (universal endpoint)
    User_and_password(3, "userPassword"),
    Auto(4, "auto");//'auto' stands for sending login request (via HTTPS) without OTP or password;

    private int value;
    private String name;

    LoginType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public int get() { return value; }

    public String getName() { return name; }

    public static LoginType fromValue(int value) {
        for (LoginType e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
