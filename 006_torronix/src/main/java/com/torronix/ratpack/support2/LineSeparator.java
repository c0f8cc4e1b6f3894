/*
 * Names two line-ending sequences: a lone newline, and a carriage return followed by a newline.
 */
package com.torronix.ratpack.support2;

public enum LineSeparator {
    NL("\n"),
    CRNL("\r\n");

    public final String value;

    LineSeparator(String value) {
        this.value = value;
    }
}
