/*
 * Group whose constructor sets the onDemandGroup contact type.
 */
package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public class OnDemandGroup extends Group{

    public OnDemandGroup() {
        setType(ContactType.onDemandGroup);
    }
}
