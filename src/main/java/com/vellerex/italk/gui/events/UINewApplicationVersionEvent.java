/*
 * Carries a VersionStatus with two flags about delaying. All three are final and read through
 * getters.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.VersionStatus;

public class UINewApplicationVersionEvent {
    private final VersionStatus versionStatus;
    private final boolean isAfterDelay;
    private final boolean userCanDelay;

    /**
     * The parameter order is userCanDelay then isAfterDelay, the reverse of the field order.
     * Passing them swapped still compiles.
     */
    public UINewApplicationVersionEvent(VersionStatus versionStatus, boolean userCanDelay, boolean isAfterDelay) {
        this.versionStatus = versionStatus;
        this.isAfterDelay = isAfterDelay;
        this.userCanDelay = userCanDelay;
    }

    public VersionStatus getVersionStatus() {
        return versionStatus;
    }

    public boolean isUserCanDelay() {
        return userCanDelay;
    }


    public boolean isAfterDelay() {
        return isAfterDelay;
    }

}
