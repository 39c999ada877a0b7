// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.comms.http;

/**
 * Unchecked, so Composer.doQuery can rethrow it without a throws clause.
 */
public class MDComposerException extends RuntimeException {
    public MDComposerException(String message, Throwable cause) {
        super(message, cause);
    }
}
