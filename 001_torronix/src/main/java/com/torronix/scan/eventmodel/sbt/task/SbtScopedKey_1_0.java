/*
 * Names a key by pairing a label with its SbtScope_1_0.
 */
package com.torronix.scan.eventmodel.sbt.task;

public final class SbtScopedKey_1_0 {

    public final SbtScope_1_0 scope;
    public final String label;

    public SbtScopedKey_1_0(SbtScope_1_0 scope, String label) {
        this.scope = scope;
        this.label = label;
    }
}
