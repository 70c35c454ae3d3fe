/*
 * Maps each video mode to an integer code and back; fromValue scans every constant and returns
 * null for an unmatched code, while toString gives the constant name.
 */
package com.pelberen.sdk.models.sip;

public enum VideoMode {
    SHARPNESS(0x00),
    MOTION(0x01);

    @Override
    public String toString()
    {
        return name();
    }

    private int value;
    VideoMode(int value)
    {
        this.value = value;
    }

    public int get()
    {
        return this.value;
    }

    public static VideoMode fromValue(int value)
    {
        for(VideoMode v : values())
            if(v.value == value)
                return v;
        return null;
    }

}
