/*
 * Registry for actions that receive the build result; its warning and error logs name the event
 * buildFinished.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildResult;
import com.torronix.scan.plugin.internal.logging.ScanLogger;

public final class BuildFinishedActions extends AbstractActionRegistry<BuildResult> {

    public BuildFinishedActions(ScanLogger logger) {
        super(logger, "buildFinished");
    }

}
