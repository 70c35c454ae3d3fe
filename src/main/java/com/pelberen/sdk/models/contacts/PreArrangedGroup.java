package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public class PreArrangedGroup extends Group {

    /**
     * Fixes the type to preArranged, since Group itself never sets one. These are the server's
     * PTT and PTV groups from the roster.
     */
    public PreArrangedGroup() {
        setType(ContactType.preArranged);
    }
}
