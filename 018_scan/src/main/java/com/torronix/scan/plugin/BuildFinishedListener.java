/*
 * Finishes the build-scan extension and runs the queued cache actions when a build ends.
 * BuildScanPlugin registers it only when no scan data is being captured, so that path still gets
 * these end-of-build steps.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.api.BuildScanExtensionProxy;
import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
import org.gradle.BuildAdapter;

/**
 * The build listener which is registered when a build scan is not captured.
 */
final class BuildFinishedListener extends BuildAdapter {

    private BuildScanExtensionProxy scanService;
    private CacheActions dataCollector;

    BuildFinishedListener(BuildScanExtensionProxy ext, CacheActions cacheActions) {
        scanService = ext;
        dataCollector = cacheActions;
    }

    /**
     * The extension is marked finished before the pending cache actions run.
     */
    public void buildFinished(org.gradle.BuildResult result) {
        scanService.markBuildFinished();
        dataCollector.runPendingActions();
    }

}
