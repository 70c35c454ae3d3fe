/*
 * Checks each pjsip invite state against the call state that the SDK converter gives it. Early is
 * mapped to None, like the null state. Calling, connecting and confirmed become Inviting,
 * Connecting and Connected. Runs as a plain JUnit test without the Robolectric runner.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;

import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.services.sip.pj.Converter;

import org.junit.Test;
import org.pjsip.pjsua2.pjsip_inv_state;

/** The library's invite states as the SDK reads them: early media is not a call state of its own. */
public class CallStateRulesTest {

    @Test
    public void inviteStates() {
        assertEquals(CallState.None, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_NULL));
        assertEquals(CallState.Inviting, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_CALLING));
        assertEquals(CallState.Incoming, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
        assertEquals(CallState.None, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_EARLY));
        assertEquals(CallState.Connecting, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING));
        assertEquals(CallState.Connected, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));
        assertEquals(CallState.Disconnected, Converter.ConvertCallState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED));
    }
}
