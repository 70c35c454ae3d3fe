/*
 * Home list entry kinds, contact as 0 and addContact as 1, convertible back from the code.
 */
package com.vellerex.italk.gui.models;

public enum PttHomeType {
    contact(0),
    addContact(1);

    private int value;

    PttHomeType(int value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        return name();
    }

    public int get()
    {
        return this.value;
    }

    /**
     * Any code other than 0 or 1 returns null.
     */
    public static PttHomeType fromValue(int value)
    {
       for(PttHomeType m : PttHomeType.values())
       {
           if(m.get() == value)
           {
               return m;
           }
       }
       return null;
    }

}
