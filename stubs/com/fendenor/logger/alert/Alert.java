// Stand-in for the maker's logging library (com.fendenor.logger), which no registry serves: only
// the members that the Master Data Composer calls. It hands on to java.util.logging.
package com.fendenor.logger.alert;

import com.fendenor.logger.LogEntry;
import com.fendenor.logger.data.LogCode;

import java.util.logging.Level;

/**
 * Error and warning records of a product and module, each with a LogCode.
 */
public class Alert {
    private final java.util.logging.Logger logger;

    public Alert(String product, String module) {
        logger = java.util.logging.Logger.getLogger(product + "." + module);
    }

    public LogEntry prepareError(LogCode code) {
        return prepareError(code, null);
    }

    public LogEntry prepareError(LogCode code, Throwable t) {
        return new LogEntry(logger, Level.SEVERE, code.toString(), t);
    }

    public LogEntry prepareWarn(LogCode code) {
        return prepareWarn(code, null);
    }

    public LogEntry prepareWarn(LogCode code, Throwable t) {
        return new LogEntry(logger, Level.WARNING, code.toString(), t);
    }
}
