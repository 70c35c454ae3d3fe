package com.vellerex.italk.gui.models;

/**
 * This class represents the "add contact" item in the home view.
 */
public class UIPttHomeAddContactModel extends UIHomeModel {

    /**
     * Any two instances match in both identity and content, since this item carries no data.
     */
    @Override
    public <T> boolean isSameModelAs(T o) {
        return o instanceof UIPttHomeAddContactModel;
    }

    @Override
    public <T> boolean isContentTheSameAs(T o) {
        return o instanceof UIPttHomeAddContactModel;
    }

    @Override
    public PttHomeType getType() {
        return PttHomeType.addContact;
    }
}
