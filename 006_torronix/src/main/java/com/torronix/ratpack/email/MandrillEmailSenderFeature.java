/*
 * Marker type for the Mandrill sender feature, which is bound in the Mandrill module.
 */
package com.torronix.ratpack.email;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
public interface MandrillEmailSenderFeature extends ConfigurableFeature<MandrillConfig> {
}
