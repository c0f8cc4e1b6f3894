/*
 * Registry for actions that receive the published build scan; its warning and error logs name the
 * event buildScanPublished.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.logging.ScanLogger;

public final class BuildScanPublishedActions extends AbstractActionRegistry<PublishedBuildScan> {

    public BuildScanPublishedActions(ScanLogger logger) {
        super(logger, "buildScanPublished");
    }

}
