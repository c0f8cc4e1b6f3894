/*
 * Holds a stack trace as an ordered list of Long values, kept by reference.
 */
package com.torronix.scan.eventmodel.sbt.exception;

import java.util.List;

public final class SbtStackTrace_1_0 {

    public final List<Long> stackFrames;

    public SbtStackTrace_1_0(List<Long> stackFrames) {
        this.stackFrames = stackFrames;
    }
}
