/*
 * Sends messages to the com.fendenor.logger library under the fixed product MASTERDATACOMPOSER and
 * module MDC. info and debug go through a Diagnostic. error and warn go through an Alert carrying
 * a LogCode built from the product, the module, RUNTIME, a numeric code and the message. Calls
 * without a code use GENERIC_SYSTEM_ERROR or GENERIC_SYSTEM_WARNING, and each alert is tagged with
 * its code's text from ErrorDetailsProvider. Each call obtains a fresh Diagnostic or Alert, so
 * nothing from one call is kept for the next.
 */
package com.fendenor.masterdata.composer.logging;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.data.LogCode;
import com.fendenor.logger.diagnostics.Diagnostic;

/**
 * <h1>Custom Fendenor Logs for Logging</h1> The custom fendenor logs takes care of
 * Logger implementation for Masterdata and Composer
 */
public class MDCFendenorLogImpl implements MDCLoggerInterface {

	
	private String COMPONENT_NAME="com.fendenor.masterdata";

	/**
	 * Default Constructor
	 */
	public MDCFendenorLogImpl() {
	}
	
	/**
	 * Constructor taking string as input
	 */
	public MDCFendenorLogImpl(String compName) {
		
		// A null name keeps the default set at the field.
		if(compName != null)
			this.COMPONENT_NAME=compName;
	
	}

	public static final String RUNTIME = "RUNTIME";
	public static final String PRODUCT_NAME="MASTERDATACOMPOSER";
	public static final String MODULE_NAME="MDC";
	

	
	/**
	 * Logger has various levels of Logging
	 */

	public void info(String msg) {
		Diagnostic diagnostic = com.fendenor.logger.Logger.forDiagnostic().forModule(PRODUCT_NAME,MODULE_NAME);
		diagnostic.prepareInfo(msg).log();
	}
	
	/**
	 * Delegates to ErrorDetailsProvider, which returns an empty string for codes it does not list,
	 * so an unknown code still logs, with an empty reason tag.
	 */
	private static String getPossibleReasons(int errCode) {
		
		return ErrorDetailsProvider.getPossibleReasons(errCode);
	}
	
	public void debug(String msg) {
		Diagnostic diagnostic = com.fendenor.logger.Logger.forDiagnostic().forModule(PRODUCT_NAME,MODULE_NAME);
		diagnostic.prepareDebug(msg).log();
	}
	
	/**
	 * The answer comes from the Diagnostic for this product and module, not from anything held in
	 * this object.
	 */
	public boolean isDebugEnabled(){
		Diagnostic diagnostic = com.fendenor.logger.Logger.forDiagnostic().forModule(PRODUCT_NAME,MODULE_NAME);
		return diagnostic.isDebugEnabled();
	}

	public void error(String msg) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,ErrorCodes.GENERIC_SYSTEM_ERROR, msg);
		// Example: error("x") builds LogCode(MASTERDATACOMPOSER, MDC, RUNTIME, 3001, "x") and tags
		// it with the reason text mapped to 3001.
		alert.prepareError(errorCode).tag("(“possibleReason",getPossibleReasons(ErrorCodes.GENERIC_SYSTEM_ERROR)).log();

	}

	public void error(String msg, int errCode) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		// The caller's code is passed through as given; it need not be one of the ErrorCodes
		// constants.
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,errCode, msg);
		alert.prepareError(errorCode).tag("(“possibleReason",getPossibleReasons(errCode)).log();
	}

	public void warn(String msg) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,ErrorCodes.GENERIC_SYSTEM_WARNING, msg);
		// Same as error(String) but uses prepareWarn with code 3002 and its warning reason text.
		alert.prepareWarn(errorCode).tag("(“possibleReason",getPossibleReasons(ErrorCodes.GENERIC_SYSTEM_WARNING)).log();
	}

	public void warn(String msg, int errCode) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,errCode, msg);
		alert.prepareWarn(errorCode).tag("(“possibleReason",getPossibleReasons(errCode)).log();
	}

	public void error(String msg, Throwable t) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,ErrorCodes.GENERIC_SYSTEM_ERROR, msg);
		// The throwable goes to prepareError and its message is also added as a separate rootCause
		// tag; t must be non-null because getMessage is called on it.
		alert.prepareError(errorCode, t).tag("(“possibleReason",getPossibleReasons(ErrorCodes.GENERIC_SYSTEM_ERROR)).tag("rootCause",t.getMessage()).log();
	}

	public void error(String msg, int errorcode, Throwable t) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,errorcode, msg);
		alert.prepareError(errorCode, t).tag("(“possibleReason",getPossibleReasons(errorcode)).tag("rootCause",t.getMessage()).log();
	}

	public void warn(String msg, Throwable t) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,ErrorCodes.GENERIC_SYSTEM_WARNING, msg);
		alert.prepareWarn(errorCode, t).tag("(“possibleReason",getPossibleReasons(ErrorCodes.GENERIC_SYSTEM_WARNING)).tag("rootCause",t.getMessage()).log();
	}

	public void warn(String msg, int errCode, Throwable t) {
		Alert alert = com.fendenor.logger.Logger.forAlert().forModule(PRODUCT_NAME,MODULE_NAME);
		LogCode errorCode = new LogCode(PRODUCT_NAME, MODULE_NAME, RUNTIME,errCode, msg);
		// Mirrors the coded error overload, logging at warn level with the caller's code, the
		// throwable and a rootCause tag.
		alert.prepareWarn(errorCode, t).tag("(“possibleReason",getPossibleReasons(errCode)).tag("rootCause",t.getMessage()).log();
		
	}

	public void debug(String msg, Throwable t) {
		Diagnostic diagnostic = com.fendenor.logger.Logger.forDiagnostic().forModule(PRODUCT_NAME,MODULE_NAME);
		// The throwable is handed to the diagnostic; unlike the alert methods, no code or
		// rootCause tag is added.
		diagnostic.prepareDebug(msg,t).log();
		
	}

}
