package com.pelberen.sdk.services.xmpp.pep;

import java.io.Serializable;

/**
 * One published PEP value with the value it replaced. Either side may be null when unknown.
 */
public class PepElement<T> implements Serializable {
    private static final long serialVersionUID = 1;

    private T oldValue;
    private T newValue;

    public PepElement() {
    }

    public PepElement(T oldValue, T newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public T getOldValue() {
        return oldValue;
    }

    public void setOldValue(T oldValue) {
        this.oldValue = oldValue;
    }

    public T getNewValue() {
        return newValue;
    }

    public void setNewValue(T newValue) {
        this.newValue = newValue;
    }
}
