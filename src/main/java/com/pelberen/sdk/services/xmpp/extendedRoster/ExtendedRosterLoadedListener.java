/*
 * Callbacks telling whether an ExtendedRoster reload request succeeded, after merging, or failed.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

public interface ExtendedRosterLoadedListener {
    public void onExtendedRosterLoaded(ExtendedRoster roster);

    public void onExtendedRosterLoadingFailed(Exception exception);
}
