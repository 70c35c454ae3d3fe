/*
 * Event that carries a new image for one contact, identified by its contact ID.
 */
package com.vellerex.italk.service.events;

import android.graphics.Bitmap;

public class ContactImageChangeEvent {

    public final Bitmap Bitmap;

    public final String ContactId;

    public final boolean FullResolution;

    /**
     * The arguments come in a different order from the fields: the contact ID first, then the
     * bitmap.
     */
    public ContactImageChangeEvent(String contactId, Bitmap bitmap,boolean fullResolution) {
        this.ContactId = contactId;
        this.Bitmap = bitmap;
        this.FullResolution = fullResolution;
    }

}
