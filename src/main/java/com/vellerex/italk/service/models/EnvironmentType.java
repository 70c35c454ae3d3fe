/*
 * Environments, each with a fixed integer code from 0 to 11; get returns the code, fromValue scans
 * for a match and returns null for an unknown code, and toString returns the constant name.
 */
package com.vellerex.italk.service.models;

public enum EnvironmentType {

    AWS(0),
    LAB(1),
    DEV(2),
    PCL_PROD(3),
    PCL_STAGE(4),
    INTEL(5),
    JOEY(6),
    IDF(7),
    STAGE(8),
    TOKYO(9), PCL_OLD(10), PCL_OLD_LAB(11);

    private int value;

    EnvironmentType(int value){
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name();
    }

    public int get() {
        return this.value;
    }

    public static EnvironmentType fromValue(int value){

        EnvironmentType output = null;

        for (EnvironmentType mode : EnvironmentType.values()){
            if (mode.value == value){
                output = mode;
                break;
            }
        }

        return output;

    }
}
