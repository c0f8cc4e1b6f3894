/*
 * Holds one key and one string value as public final fields, with no check for null or emptiness.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtUserNamedValue_1_0 implements Reportable {

    public final String key;
    public final String value;

    public SbtUserNamedValue_1_0(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
