/*
 * Carries one log text, read through getLog.
 */
package com.pelberen.sdk.services.events;

public class TraceEvent
{
    private final String log;

    public TraceEvent(String log)
    {
        this.log = log;
    }

    public String getLog() {
        return log;
    }

}
