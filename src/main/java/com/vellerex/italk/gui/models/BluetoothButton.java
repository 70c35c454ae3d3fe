/*
 * Maps Bluetooth button kinds to the integer codes 1 to 13 and back, with toString giving the
 * constant name.
 */
package com.vellerex.italk.gui.models;

public enum BluetoothButton
{
    Power(1),
    Hook(2),
    Talk(3),
    VolumeUp(4),
    VolumeDown(5),
    Mute(6),
    Play(7),
    Pause(8),
    Forward(9),
    Rewind(10),
    Next(11),
    Previous(12),
    Stop(13);

    private int  value;

    private BluetoothButton(int value)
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
     * Scans all constants in declaration order for a matching code; any code outside 1 to 13, such
     * as 0, yields null, so callers must check the result.
     */
    public static BluetoothButton fromValue(int value)
    {
       for(BluetoothButton m : BluetoothButton.values())
       {
           if(m.get() == value)
           {
               return m;
           }
       }
       return null;
    }

    ;

}
