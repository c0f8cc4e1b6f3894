/*
 * Holds the CSP settings, replacing a null host list with a fixed default host and a null handler
 * path with csp-report.
 */
package com.torronix.ratpack.csp;

import com.google.common.base.MoreObjects;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

@KeepName
@KeepProperties
public final class ContentSecurityPolicyConfig {

    /**
     * Inserted as-is into the img, style, font and script source lists of the header.
     */
    final String allowedHosts;
    final String handlerPath;

    public ContentSecurityPolicyConfig(
        String allowedHosts,
        String handlerPath) {

        this.allowedHosts = MoreObjects.firstNonNull(allowedHosts, "https://secure.gravatar.com");
        this.handlerPath = MoreObjects.firstNonNull(handlerPath, "csp-report");
    }
}
