/*
 * Severity labels for log lines; numChars is the width LogService pads each label to.
 */
package com.android.SOM_PDA.log;

public enum LogLevel {
    INFO("INFO"),
    WARNING("WARN"),
    ERROR("ERROR"),
    FATAL("FATAL"),
    UNKNOWN("UNKNOWN"),
    DEBUG("DEBUG");

    public final int numChars = 7;
    public final String value;

    LogLevel(String value) {
        this.value = value;
    }

}
