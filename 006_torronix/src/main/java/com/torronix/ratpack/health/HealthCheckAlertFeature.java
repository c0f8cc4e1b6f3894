/*
 * Marker interface identifying a feature that HealthCheckModule registers.
 */
package com.torronix.ratpack.health;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.Feature;

@KeepName
public interface HealthCheckAlertFeature extends Feature {
}
