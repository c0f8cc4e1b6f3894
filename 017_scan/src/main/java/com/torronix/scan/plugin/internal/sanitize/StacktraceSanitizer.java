/*
 * Declares one operation mapping a throwable to a sanitized throwable.
 */
package com.torronix.scan.plugin.internal.sanitize;

public interface StacktraceSanitizer {
    Throwable deepSanitize(Throwable throwable);
}
