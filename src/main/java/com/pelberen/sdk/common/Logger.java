/*
 * Filters calls to android.util.Log through one process-wide level held by a single static
 * instance. Each log method compares the current level's enum ordinal with its own level and
 * returns early when the current level ranks higher; otherwise it forwards tag, message and any
 * throwable to Log. The ordinals match the declared values 0 to 5. The is*Enabled checks use the
 * same comparison, so callers can skip building costly messages. With OFF (ordinal 5) every call
 * is dropped, because 5 exceeds even ERROR's 4.
 */
package com.pelberen.sdk.common;

import android.util.Log;

public class Logger {
    private static final Logger instance = new Logger();
    /**
     * The default is INFO, so verbose and debug calls are dropped until setLogLevel lowers the
     * level.
     */
    private LogLevel logLevel = LogLevel.INFO;

    public enum LogLevel {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4),
        OFF(5);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.name();
        }

        public int get(){
            return value;
        }

        /**
         * Scans the six constants in order and returns null for any number that none of them
         * declares.
         */
        public static LogLevel fromValue(int value){
            for (LogLevel item : LogLevel.values()) {
                if (item.value == value){
                    return item;
                }
            }

            return null;
        }
    }

    private Logger() {

    }

    public static void setLogLevel(LogLevel logLevel) {
        instance.logLevel = logLevel;
    }

    public static void setLogLevel(int logLevel) {
        // Maps the number through fromValue, so 3 selects WARNING.
        instance.logLevel = LogLevel.fromValue(logLevel);
    }

    public static void verbose(String tag, String msg) {
        if(instance.logLevel.ordinal() > LogLevel.VERBOSE.ordinal()) {
            return;
        }
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if(instance.logLevel.ordinal() > LogLevel.VERBOSE.ordinal()) {
            return;
        }
        Log.v(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        // Example: with level INFO (ordinal 2), 2 > 1 holds, so debug returns without logging.
        if(instance.logLevel.ordinal() > LogLevel.DEBUG.ordinal()) {
            return;
        }
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if(instance.logLevel.ordinal() > LogLevel.DEBUG.ordinal()) {
            return;
        }
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        if(instance.logLevel.ordinal() > LogLevel.INFO.ordinal()) {
            return;
        }
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if(instance.logLevel.ordinal() > LogLevel.WARNING.ordinal()) {
            return;
        }
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if(instance.logLevel.ordinal() > LogLevel.WARNING.ordinal()) {
            return;
        }
        Log.w(tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        // Only OFF (ordinal 5) passes this test, so errors are suppressed only when logging is
        // off.
        if(instance.logLevel.ordinal() > LogLevel.ERROR.ordinal()) {
            return;
        }
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if(instance.logLevel.ordinal() > LogLevel.ERROR.ordinal()) {
            return;
        }
        Log.e(tag, msg, tr);
    }

    public static boolean isVerboseEnabled(){
        // True only for VERBOSE, since no constant has a lower ordinal.
        return instance.logLevel.ordinal() <= LogLevel.VERBOSE.ordinal();
    }

    public static boolean isDebugEnabled(){
        return instance.logLevel.ordinal() <= LogLevel.DEBUG.ordinal();
    }

    public static boolean isInfoEnabled(){
        return instance.logLevel.ordinal() <= LogLevel.INFO.ordinal();
    }

    public static boolean isWarningEnabled(){
        return instance.logLevel.ordinal() <= LogLevel.WARNING.ordinal();
    }

    public static boolean isErrorEnabled(){
        return instance.logLevel.ordinal() <= LogLevel.ERROR.ordinal();
    }
}
