package com.pelberen.sdk.models.sip;

import java.util.HashMap;

/**
 * Extra SIP headers (name to value) sent with, or read from, a call's messages.
 */
public class CallExtensionsMap extends HashMap<String, String> {
}
