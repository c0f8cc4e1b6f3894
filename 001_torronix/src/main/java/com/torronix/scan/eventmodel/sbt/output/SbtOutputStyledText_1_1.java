/*
 * Adds a boxed Long owner to the 1_0 span list. The owner can be null, which a primitive long
 * could not be.
 */
package com.torronix.scan.eventmodel.sbt.output;

import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtOutputStyledText_1_1 implements Reportable {

    public final List<SbtOutputSpan_1_0> spans;
    public final Long owner;

    public SbtOutputStyledText_1_1(List<SbtOutputSpan_1_0> spans, Long owner) {
        this.spans = spans;
        this.owner = owner;
    }
}
