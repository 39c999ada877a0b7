// Stand-in for the maker's logging library (com.fendenor.logger), which no registry serves: only
// the members that the Master Data Composer calls. It hands on to java.util.logging.
package com.fendenor.logger;

import com.fendenor.logger.alert.Alert;
import com.fendenor.logger.diagnostics.Diagnostic;

import java.util.function.BiFunction;

/**
 * Gives a Diagnostic or an Alert for a product and module.
 */
public final class Logger<T> {
    private final BiFunction<String, String, T> channel;

    private Logger(BiFunction<String, String, T> channel) {
        this.channel = channel;
    }

    public static Logger<Diagnostic> forDiagnostic() {
        return new Logger<>(Diagnostic::new);
    }

    public static Logger<Alert> forAlert() {
        return new Logger<>(Alert::new);
    }

    public T forModule(String product, String module) {
        return channel.apply(product, module);
    }
}
