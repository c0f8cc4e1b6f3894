/*
 * Groups output spans into one styled text, keeping the caller's list by reference and in the
 * caller's order.
 */
package com.torronix.scan.eventmodel.sbt.output;

import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtOutputStyledText_1_0 implements Reportable {

    public final List<SbtOutputSpan_1_0> spans;

    public SbtOutputStyledText_1_0(List<SbtOutputSpan_1_0> spans) {
        this.spans = spans;
    }
}
