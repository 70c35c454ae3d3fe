/*
 * Exposes the Connectivity value as a public final field instead of through a getter.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.Connectivity;

public class UIConnectivityChangedEvent {
    public final Connectivity connectivity;

    public UIConnectivityChangedEvent(Connectivity connectivityState) {
        connectivity = connectivityState;
    }
}
