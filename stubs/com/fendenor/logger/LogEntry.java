// Stand-in for the maker's logging library (com.fendenor.logger), which no registry serves: only
// the members that the Master Data Composer calls. It hands on to java.util.logging.
package com.fendenor.logger;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * One record, prepared by a Diagnostic or an Alert: tags are added to the message as name=value.
 */
public class LogEntry {
    private final java.util.logging.Logger logger;
    private final Level level;
    private final StringBuilder message;
    private final Throwable thrown;

    public LogEntry(java.util.logging.Logger logger, Level level, String message, Throwable thrown) {
        this.logger = logger;
        this.level = level;
        this.message = new StringBuilder(String.valueOf(message));
        this.thrown = thrown;
    }

    public LogEntry tag(String name, Object value) {
        message.append(' ').append(name).append('=').append(value);
        return this;
    }

    public void log() {
        LogRecord record = new LogRecord(level, message.toString());
        record.setLoggerName(logger.getName());
        record.setThrown(thrown);
        logger.log(record);
    }
}
