/*
 * Display mode options with integer codes 0 to 2; fromValue scans the constants for a matching
 * code and returns null for any other code.
 */
package com.vellerex.italk.service.models;

public enum DisplayMode {

    System_default(0),
    Dark(1),
    Light(2);



    private int value;

    DisplayMode(int value){
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name();
    }

    public int get() {
        return this.value;
    }

    public static DisplayMode fromValue(int value){

        DisplayMode output = null;

        for (DisplayMode mode : DisplayMode.values()){
            if (mode.value == value){
                output = mode;
                break;
            }
        }

        return output;

    }
}
