/*
 * Holds one span of output text as an immutable string field.
 */
package com.torronix.scan.eventmodel.sbt.output;

public final class SbtOutputSpan_1_0 {

    public final String text;

    public SbtOutputSpan_1_0(String text) {
        this.text = text;
    }
}
