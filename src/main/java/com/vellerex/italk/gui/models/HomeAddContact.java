/*
 * Home list entry for the add-contact tile, typed addContact instead of contact.
 */
package com.vellerex.italk.gui.models;

public class HomeAddContact extends HomeItem {

    @Override
        public PttHomeType getType() {
            return PttHomeType.addContact;
        }

}
