/*
 * Marker type for the SMTP sender feature, configured by SmtpServerConfig and bound in
 * EmailModule.
 */
package com.torronix.ratpack.email;

import com.torronix.obfuscation.KeepName;
import com.torronix.ratpack.feature.ConfigurableFeature;

@KeepName
public interface SmtpEmailSenderFeature extends ConfigurableFeature<SmtpServerConfig> {
}
