// Stand-in for PJSIP's pjsua2 Java binding (not served): logging settings of the endpoint.
package org.pjsip.pjsua2;

/**
 * Unlike the pjsua2 LogConfig, this one has no msgLogging, filename or fileFlags, and consoleLevel
 * cannot be read back.
 */
public class LogConfig {
    private LogWriter writer;
    private long level = 5;
    private long consoleLevel = 4;
    private long decor = pj_log_decoration.PJ_LOG_HAS_SENDER | pj_log_decoration.PJ_LOG_HAS_TIME
            | pj_log_decoration.PJ_LOG_HAS_MICRO_SEC | pj_log_decoration.PJ_LOG_HAS_NEWLINE
            | pj_log_decoration.PJ_LOG_HAS_SPACE | pj_log_decoration.PJ_LOG_HAS_THREAD_SWC
            | pj_log_decoration.PJ_LOG_HAS_INDENT;

    public LogWriter getWriter() {
        return writer;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public void setConsoleLevel(long consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
