/*
 * Checks that SipAddressUtils builds SIP addresses from a user and domain and reads the user and
 * display name back from a remote address, and that each PttMessage maps to and from a single DTMF
 * character.
 */
package com.pelberen.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.pelberen.sdk.models.sip.PttMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SIP addresses and floor messages that push-to-talk (V1) builds its calls and INFOs from. */
@RunWith(RobolectricTestRunner.class)
public class SipAddressUtilsTest {

    @Test
    public void composesTheAddressOfAUserOrGroup() {
        assertEquals("alice@ptt.example", SipAddressUtils.composeUri("alice", "ptt.example"));
        assertEquals("sip:alice@ptt.example", SipAddressUtils.composeUri("alice", "ptt.example", true, false));
        // An input that already carries a scheme and host keeps its own host, so "other" is
        // ignored, and its scheme becomes sips when the last flag is set.
        assertEquals("sips:alice@ptt.example", SipAddressUtils.composeUri("sip:alice@ptt.example", "other", true, true));
        // An empty user gives an empty result, with no scheme or domain added.
        assertEquals("", SipAddressUtils.composeUri("", "ptt.example", true, true));
    }

    @Test
    public void readsTheUserBackFromARemoteAddress() {
        assertEquals("alice", SipAddressUtils.stripUri("\"Alice\" <sip:alice@ptt.example>", true, true));
        assertEquals("Alice", SipAddressUtils.getDisplayName("\"Alice\" <sip:alice@ptt.example>"));
        // With no quoted name before the brackets, the display name falls back to the user part.
        assertEquals("alice", SipAddressUtils.getDisplayName("<sip:alice@ptt.example>"));
        // The display name, the angle brackets and the scheme are all dropped, leaving user@host.
        assertEquals("alice@ptt.example", SipAddressUtils.getRemoteUri("\"Alice\" <sip:alice@ptt.example>"));
    }

    @Test
    public void floorMessagesTravelAsTheirDtmfSignal() {
        assertEquals("A", PttMessage.PTT_Request.toDtmf());
        assertEquals(PttMessage.Granted, PttMessage.fromValue("C"));
        assertEquals(PttMessage.OFF, PttMessage.fromValue("#"));
        // A character that matches no message gives None rather than throwing.
        assertEquals(PttMessage.None, PttMessage.fromValue("Z"));
    }
}
