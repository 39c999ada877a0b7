/*
 * Forwards each logging call to the MDCLoggerInterface given at construction; LoggerFactory builds
 * it over a new MDCFendenorLogImpl.
 */
package com.fendenor.masterdata.composer.logging;

/**
 * Wrapper Logger for Fendenor and Common Logger
 */
public class Logger {

	
	private final MDCLoggerInterface impl;

    /**
     * Protected, so instances come from LoggerFactory, other classes in this package or
     * subclasses.
     */
    protected Logger (MDCLoggerInterface impl) {
        this.impl = impl;
    }

    public void info (String msg) {
        impl.info(msg);
    }
    
    public void debug (String msg) {
        impl.debug(msg);
    }
    
    public boolean isDebugEnabled () {
        return impl.isDebugEnabled();
    }

    public void error (String msg) {
        impl.error(msg);
    }

    /**
     * Here the code comes first, but the interface takes it second, so the arguments are reordered
     * when forwarded.
     */
    public void error (int errCode, String msg) {
        impl.error(msg, errCode);
    }
    
    public void warn (String msg) {
        impl.warn(msg);
    }

    public void error (String msg, Throwable t) {
        impl.error(msg, t);
    }

    public void error (int errCode, String msg, Throwable t) {
        impl.error(msg, errCode, t);
    }
    
    public void warn (String msg, Throwable t) {
        impl.warn(msg, t);
    }
    
    public void warn (int errCode, String msg, Throwable t) {
        impl.warn(msg, errCode, t);
    }

	public void debug(String msg, Throwable t) {
		impl.debug(msg, t);
		
	}
	
	
}
