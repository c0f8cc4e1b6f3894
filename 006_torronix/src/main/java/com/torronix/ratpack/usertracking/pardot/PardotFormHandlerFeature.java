/*
 * Feature type whose PardotConfig-based enable rule, set in PardotModule, decides whether form
 * submissions go to Pardot or to the no-op handler.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
interface PardotFormHandlerFeature extends ConfigurableFeature<PardotConfig> {
}
