/*
 * Resolves the publish key. A non-empty key given at construction wins, and only when that key is
 * null or empty does the key set through the extension apply.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.BuildScanUtils;

public final class PublishKeySettings {

    private final String configuredKey;

    private String overrideKey;

    public PublishKeySettings(String configuredKey) {
        this.configuredKey = configuredKey;
    }

    public final String getPublishKey() {
        if (BuildScanUtils.isNullOrEmpty(configuredKey)) {
            return overrideKey;
        } else {
            return configuredKey;
        }
    }

    final void setOverrideKey(String overrideKey) {
        this.overrideKey = overrideKey;
    }

}
