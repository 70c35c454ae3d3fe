/*
 * Immutable event that exposes one VersionStatus through a public final field assigned in the
 * constructor.
 */
package com.pelberen.sdk.services.generalService.events;

import com.pelberen.sdk.models.VersionStatus;

public class NewApplicationVersionEvent {
    public final VersionStatus versionStatus;

    public NewApplicationVersionEvent(final VersionStatus versionStatus) {
        this.versionStatus = versionStatus;
    }
}
