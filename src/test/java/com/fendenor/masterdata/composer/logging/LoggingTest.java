/*
 * Captures java.util.logging output under MASTERDATACOMPOSER.MDC while an error with a code is
 * logged through LoggerFactory. It expects exactly one SEVERE record holding the number 1004, the
 * given text and ErrorDetailsProvider's possible reasons for that code. An unknown code must give
 * an empty reason.
 */
package com.fendenor.masterdata.composer.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

public class LoggingTest {

    @Test
    public void errorWithCodeReachesJavaLoggingWithItsPossibleReason() {
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { records.add(record); }
            public void flush() { }
            public void close() { }
        };
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("MASTERDATACOMPOSER.MDC");
        jul.addHandler(handler);
        try {
            LoggerFactory.getLogger(LoggingTest.class).error(ErrorCodes.HTTP_CONNECTION_TIMEOUT, "no answer");
        } finally {
            // The logger lives for the whole JVM, so the handler is removed in finally to avoid
            // collecting other tests' records.
            jul.removeHandler(handler);
        }
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        String message = records.get(0).getMessage();
        assertTrue(message, message.contains("1004") && message.contains("no answer")
                && message.contains(ErrorDetailsProvider.getPossibleReasons(ErrorCodes.HTTP_CONNECTION_TIMEOUT)));
        // 9999 is assumed to be no defined code here.
        assertEquals("", ErrorDetailsProvider.getPossibleReasons(9999));
    }
}
