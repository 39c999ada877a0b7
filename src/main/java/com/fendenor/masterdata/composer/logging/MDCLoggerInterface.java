package com.fendenor.masterdata.composer.logging;

/**
 * <h1>Interface for Logging</h1> The Common Logging Interface mandates the
 * following contracts
 */

public interface MDCLoggerInterface {
	
	/**
	 * Overloads without errCode are logged by MDCFendenorLogImpl under a generic system code.
	 */
	public void info(String msg);

	public void debug(String msg);
	
	public boolean isDebugEnabled();

	public void error(String msg);

	/**
	 * errCode should be an ErrorCodes value; other values log an empty possible reason.
	 */
	public void error(String msg, int errCode);

	public void warn(String msg);

	public void warn(String msg, int errCode);

	public void error(String msg, Throwable t);

	public void error(String msg, int errCode, Throwable t);

	public void warn(String msg, Throwable t);

	public void warn(String msg, int errCode, Throwable t);

	public void debug(String msg, Throwable t);

}
