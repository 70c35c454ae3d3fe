/*
 * Login method codes 0 to 5; getIntValue reads the code of its argument, not of the receiver.
 */
package com.vellerex.italk.service.models;

public enum LoginMethod {
	NONE(0),
	IMEI(1),
    USER_NAME_AND_PASSWORD(2),
	OTP(3),
	IMEI_DATA_ERROR(4),
	NOT_NEED(5);

    private int intValue;

    LoginMethod(final int newValue) {
		intValue =newValue;
	}

	public int getIntValue(final LoginMethod loginMethod) {
        return loginMethod.intValue;
	} 

}
