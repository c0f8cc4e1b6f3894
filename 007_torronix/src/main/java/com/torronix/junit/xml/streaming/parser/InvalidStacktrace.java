package com.torronix.junit.xml.streaming.parser;

/**
 * A failure text that is not a stack trace. The part parsed before the bad line is set as the
 * cause afterwards, so the constructor leaves the cause unset.
 */
class InvalidStacktrace extends Exception {

    InvalidStacktrace(String message) {
        super(message);
    }
}
