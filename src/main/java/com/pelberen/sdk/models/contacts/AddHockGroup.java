package com.pelberen.sdk.models.contacts;

import java.util.Date;

/**
 * An ad hoc group: a server group (service type "adhoc") that ends at its expiration date. A null
 * date means it does not expire.
 */
@SuppressWarnings("deprecation")
public class AddHockGroup extends PreArrangedGroup {

    private Date expirationDate;

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
