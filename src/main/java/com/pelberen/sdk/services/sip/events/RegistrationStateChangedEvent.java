/*
 * Immutable event reporting a change in registration state for one identity, together with the
 * reason.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.RegisterReason;
import com.pelberen.sdk.models.sip.RegisterState;

public class RegistrationStateChangedEvent {
    /**
     * Field names match their types, so inside this class RegisterState and RegisterReason in
     * expressions refer to these fields.
     */
    public final RegisterState RegisterState;
    public final String Identity;
    public final RegisterReason RegisterReason;

    public RegistrationStateChangedEvent(RegisterState registerState, String identity, RegisterReason registerReason){
        RegisterState = registerState;
        Identity = identity;
        RegisterReason = registerReason;
    }
}
