/*
 * Immutable Reportable holder for the defaultCharset string, kept as given without validation.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtEncoding_1_0 implements Reportable {

    public final String defaultCharset;

    public SbtEncoding_1_0(String defaultCharset) {
        this.defaultCharset = defaultCharset;
    }
}
