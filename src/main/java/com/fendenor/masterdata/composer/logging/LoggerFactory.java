package com.fendenor.masterdata.composer.logging;

/**
 * Provides Logger Infrastructure for Logging
 */
public class LoggerFactory {
    /**
     * Every call returns a new logger with the default component name; clazz does not change the
     * result.
     */
    public static Logger getLogger (Class<?> clazz) {
        return new Logger (new MDCFendenorLogImpl ());
    }
   
}
