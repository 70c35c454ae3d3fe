/*
 * Holds the new and previous version numbers as final ints; the constructor takes the new one
 * first.
 */
package com.vellerex.italk.service.generalService.events;

public class VersionUpgradeChangedEvent {
    public final int NewVersion;
    public final int PreviousVersion;

    public VersionUpgradeChangedEvent(int newVersion, int previousVersion) {
        NewVersion = newVersion;
        PreviousVersion = previousVersion;
    }
}
