/*
 * Runtime exception that carries another exception's class name as a string, plus a mutable
 * shortenedStacktrace count.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.KeepName;

@KeepName
@KeepMethods
public class PlaceholderException extends RuntimeException {

    private final String exceptionClassName;
    /**
     * Starts at 0 and changes only through the setter.
     */
    private int shortenedStacktrace = 0;

    public PlaceholderException(@Nullable String message, @Nullable Throwable cause, String exceptionClassName) {
        super(message, cause);
        this.exceptionClassName = exceptionClassName;
    }

    public String getExceptionClassName() {
        return exceptionClassName;
    }

    public int getShortenedStacktrace() {
        return shortenedStacktrace;
    }

    public void setShortenedStacktrace(int shortenedStacktrace) {
        this.shortenedStacktrace = shortenedStacktrace;
    }

}
