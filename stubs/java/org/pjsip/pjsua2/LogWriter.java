// Stand-in for PJSIP's pjsua2 Java binding (not served): the application's log sink; the library writes its log lines to it.
package org.pjsip.pjsua2;

public class LogWriter {
    public void write(LogEntry entry) {
    }
}
