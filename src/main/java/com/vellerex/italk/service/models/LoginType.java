/*
 * Login type codes 0 to 4; as in LoginMethod, getIntValue returns its argument's code, ignoring
 * the receiver.
 */
package com.vellerex.italk.service.models;

public enum LoginType {
	NONE(0),
	IMEI(1),
    USER_NAME_AND_PASSWORD(2),
	INSERT_PHONE(3),
	NOT_NEED(4);

    private int intValue;

    LoginType(final int newValue) {
		intValue =newValue;
	}

	public int getIntValue(final LoginType loginType) {
        return loginType.intValue;
	} 

}
