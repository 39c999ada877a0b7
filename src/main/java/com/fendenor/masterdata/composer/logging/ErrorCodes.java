package com.fendenor.masterdata.composer.logging;

/**
 * <h1>Error Codes for Logging</h1> The ErrorCodes contains error codes to be used by
 * logger for logging the error.
 */

public class ErrorCodes {

	/**
	 * HTTP 
	 */
	 
	public static final int IMPROPER_PROEPRTY_CONFIGURATION = 1001;
	/**
	 * Codes are grouped by thousands: 1xxx connection and configuration, 2xxx API responses, 3xxx
	 * system.
	 */
	public static final int CONNECTION_ERROR  = 1002;
	public static final int INVALID_URL  = 1003;
	public static final int HTTP_CONNECTION_TIMEOUT = 1004;
	
	public static final int ERROR_NO_CONTEXT = 1005;
	
	public static final int PATH_NOT_FOUND = 1006;
	
	/**
	 * API Response
	 */
	public static final int HTTP_INVALID_RESPONSE_ERROR = 2001;
	
	public static final int INVALID_REQUEST = 2002;
	
	/**
	 * System Errors
	 */
	
	public static final int GENERIC_SYSTEM_ERROR = 3001;
	/**
	 * 3001 and 3002 are used when an error or warning is logged without a code.
	 */
	public static final int GENERIC_SYSTEM_WARNING = 3002;
	
	
}
