/*
 * Feature flag that, when enabled, lets local requests reach the secure info routes anonymously.
 */
package com.torronix.ratpack.internalinfo;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.Feature;

@KeepName
public interface AllowLocalAnonymousAccessToSensitiveInfoFeature extends Feature {
}
