/*
 * Chat list row kinds with int codes, running from None at -1 to LoadingMore at 6.
 */
package com.vellerex.italk.gui.models;

public enum MessageType
{
    None(-1), 
    Incoming(0), 
    Outgoing(1),
    IncomingWithDateHeader(2),
    IncomingWithUnreadMessages(3),
    IncomingWithDateAndUnreadMessages(3),
    OutgoingWithDate(4),
    IncomingWithMargin(5),
    LoadingMore(6);

    private int value;

    MessageType(int value)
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
     * Returns the first constant in declaration order with the given code; 3 is shared, so
     * fromValue(3) gives IncomingWithUnreadMessages, never IncomingWithDateAndUnreadMessages.
     * Unknown codes return null.
     */
    public static MessageType fromValue(int value)
    {
       for(MessageType m : MessageType.values())
       {
           if(m.get() == value)
           {
               return m;
           }
       }
       return null;
    }

     
}
