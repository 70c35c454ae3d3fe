/*
 * Immutable event carrying the new connectivity value in one public final field, with no logic.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.Connectivity;

public class ConnectivityChangedEvent {

    public final Connectivity connectivity;

    public ConnectivityChangedEvent(Connectivity connectivity){
        this.connectivity = connectivity;
    }

}
