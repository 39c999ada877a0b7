// Stand-in for the maker's logging library (com.fendenor.logger), which no registry serves: only
// the members that the Master Data Composer calls. It hands on to java.util.logging.
package com.fendenor.logger.data;

/**
 * The code and message of an alert, with the product, module and type that raise it.
 */
public class LogCode {
    private final String product;
    private final String module;
    private final String type;
    private final int code;
    private final String message;

    public LogCode(String product, String module, String type, int code, String message) {
        this.product = product;
        this.module = module;
        this.type = type;
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return product + "-" + module + "-" + type + "-" + code + ": " + message;
    }
}
