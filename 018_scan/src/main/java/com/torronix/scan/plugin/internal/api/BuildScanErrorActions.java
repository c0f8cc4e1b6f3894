package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.logging.ScanLogger;

/**
 * Actions receive the message of a failed publication and are logged under "buildScanError".
 */
public final class BuildScanErrorActions extends AbstractActionRegistry<String> {

    public BuildScanErrorActions(ScanLogger logger) {
        super(logger, "buildScanError");
    }

}
