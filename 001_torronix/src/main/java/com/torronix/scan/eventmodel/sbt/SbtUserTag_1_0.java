/*
 * Wraps a single tag string in an immutable public final field.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtUserTag_1_0 implements Reportable {

    public final String tag;

    public SbtUserTag_1_0(String tag) {
        this.tag = tag;
    }
}
