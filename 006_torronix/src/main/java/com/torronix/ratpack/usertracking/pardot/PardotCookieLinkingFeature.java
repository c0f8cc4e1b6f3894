/*
 * Feature type whose PardotConfig-based enable rule, set in PardotModule, decides whether cookie
 * linking is real or a no-op.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
interface PardotCookieLinkingFeature extends ConfigurableFeature<PardotConfig> {
}
