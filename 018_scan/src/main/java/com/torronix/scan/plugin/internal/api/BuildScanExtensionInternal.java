package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildScanExtension;

/**
 * Internal usage only
 */
public interface BuildScanExtensionInternal extends BuildScanExtension {

    /**
     * Property to set the Publish Key for Build Scans.
     */
    void setPublishKey(String publishKey);

}
