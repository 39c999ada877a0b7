// Stand-in for the maker's logging library (com.fendenor.logger), which no registry serves: only
// the members that the Master Data Composer calls. It hands on to java.util.logging.
package com.fendenor.logger.diagnostics;

import com.fendenor.logger.LogEntry;

import java.util.logging.Level;

/**
 * Info and debug records of a product and module.
 */
public class Diagnostic {
    private final java.util.logging.Logger logger;

    public Diagnostic(String product, String module) {
        logger = java.util.logging.Logger.getLogger(product + "." + module);
    }

    public LogEntry prepareInfo(String msg) {
        return new LogEntry(logger, Level.INFO, msg, null);
    }

    public LogEntry prepareDebug(String msg) {
        return prepareDebug(msg, null);
    }

    public LogEntry prepareDebug(String msg, Throwable t) {
        return new LogEntry(logger, Level.FINE, msg, t);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }
}
