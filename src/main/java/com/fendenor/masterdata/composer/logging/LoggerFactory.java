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
    	
    	MDCFendenorLogImpl logger = new MDCFendenorLogImpl ();
        return (new Logger (logger));
    }
   
}
