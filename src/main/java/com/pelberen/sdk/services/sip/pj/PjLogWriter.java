/*
 * Sends pjsua2 native log entries to the SDK Logger, choosing the Logger method from the entry's
 * numeric level.
 */
package com.pelberen.sdk.services.sip.pj;

import com.pelberen.sdk.common.Logger;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

public class PjLogWriter extends LogWriter {

    private static final String TAG = PjLogWriter.class.getSimpleName();

    @Override
    public void write(LogEntry entry) {
        int logLevel = entry.getLevel();
        // Levels 1 to 4 map to error, warn, info and debug; 0, 5 and any higher level go to
        // verbose.
        switch (logLevel) {
            case 1:
                Logger.error(TAG, entry.getMsg());
                break;
            case 2:
                Logger.warn(TAG, entry.getMsg());
                break;
            case 3:
                Logger.info(TAG, entry.getMsg());
                break;
            case 4:
                Logger.debug(TAG, entry.getMsg());
                break;
            default:
                Logger.verbose(TAG, entry.getMsg());
        }
    }
}
