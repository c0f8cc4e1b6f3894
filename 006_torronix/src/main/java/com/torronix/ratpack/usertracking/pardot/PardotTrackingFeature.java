/*
 * Feature type that decides whether PardotTrackingSnippet emits the tracking script. PardotModule
 * enables it when both tracking ids are set.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.google.common.annotations.VisibleForTesting;
import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
@VisibleForTesting
public interface PardotTrackingFeature extends ConfigurableFeature<PardotConfig> {
}
