/*
 * Feature flag that decides whether the headers info route is registered.
 */
package com.torronix.ratpack.internalinfo;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.Feature;

@KeepName
interface InfoHeadersFeature extends Feature {
}
