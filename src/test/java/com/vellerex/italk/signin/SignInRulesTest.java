/*
 * Checks that validatePhoneNumber adds + and the country code, dropping a leading 0 for 972 but
 * keeping it for 44.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;

import com.vellerex.italk.common.StringUtils;

import org.junit.Test;

/** The rules the phone sign-in rests on. */
public class SignInRulesTest {

    @Test
    public void fullPhoneNumberDropsTheTrunkZeroOnlyForIsrael() {
        assertEquals("+972500000001", StringUtils.validatePhoneNumber("972", "0500000001"));
        // Without the 0, the result for 972 is the same.
        assertEquals("+972500000001", StringUtils.validatePhoneNumber("972", "500000001"));
        assertEquals("+4407700900000", StringUtils.validatePhoneNumber("44", "07700900000"));
    }
}
