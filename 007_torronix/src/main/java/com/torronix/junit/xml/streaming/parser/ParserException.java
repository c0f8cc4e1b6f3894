/*
 * Unchecked exception used to report unknown elements and to wrap I/O and XML errors met while
 * parsing.
 */
package com.torronix.junit.xml.streaming.parser;

public class ParserException extends RuntimeException {

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }

}
