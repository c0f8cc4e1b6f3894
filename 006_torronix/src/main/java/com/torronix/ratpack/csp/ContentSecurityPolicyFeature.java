/*
 * Feature type carrying ContentSecurityPolicyConfig, queried for its settings and enabled state.
 */
package com.torronix.ratpack.csp;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
public interface ContentSecurityPolicyFeature extends ConfigurableFeature<ContentSecurityPolicyConfig> {
}
