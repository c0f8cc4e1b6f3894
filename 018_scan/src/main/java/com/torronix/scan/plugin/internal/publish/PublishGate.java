/*
 * A single on/off switch that `GatedPublisher` checks before each publish.
 */
package com.torronix.scan.plugin.internal.publish;

public interface PublishGate {
    boolean isEnabled();
}
