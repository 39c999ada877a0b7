package com.fendenor.masterdata.composer.logging;

/**
 * <h1>Error Details Provider for Logging</h1> Maps error codes to a description
 * of their possible reasons.
 */
public class ErrorDetailsProvider {

	/**
	 * Returns the possible reasons for the given error code, or an empty string if unknown.
	 */

	public static String getPossibleReasons(int errCode) {
		// Case labels must be compile-time constants, so ErrorCodes values must stay static final
		// int, and two codes with the same value would not compile here.
		switch (errCode) {
		case ErrorCodes.IMPROPER_PROEPRTY_CONFIGURATION:
			return "Property file corrupted, correced property not specified";
		case ErrorCodes.CONNECTION_ERROR:
			return "HTTP channels not responding/configured correctly";
		case ErrorCodes.INVALID_URL:
			return "URL stucture is incorrect/Invalid parameters passed";
		case ErrorCodes.HTTP_CONNECTION_TIMEOUT:
			return "External server not responding/connecting channels not responding";
		case ErrorCodes.ERROR_NO_CONTEXT:
			return "Error due to unexpected reasons";
		case ErrorCodes.PATH_NOT_FOUND:
			return "File not present in path specified";
		case ErrorCodes.HTTP_INVALID_RESPONSE_ERROR:
			return "Improper API response from External API server";
		case ErrorCodes.INVALID_REQUEST:
			return "Request structure is improper";
		case ErrorCodes.GENERIC_SYSTEM_ERROR:
			return "Error due to system processes";
		case ErrorCodes.GENERIC_SYSTEM_WARNING:
			return "Warning due to system processes";
		}

		// Any code without a case gets an empty string rather than null, so the reason tag value
		// is never null.
		return "";

	}

}
