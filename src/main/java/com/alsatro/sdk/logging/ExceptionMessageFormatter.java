/*
 * Builds the message of a failure caused by an exception: the prefix followed by the exception.
 */
package com.alsatro.sdk.logging;

public final class ExceptionMessageFormatter {
    private ExceptionMessageFormatter() {
    }

    public static String format(String prefix, Throwable t) {
        return prefix + (t == null ? "null" : t.getClass().getSimpleName() + ": " + t.getMessage());
    }
}
