/*
 * Handles the buildScanPublished extension event. All of its behaviour comes from
 * ExtensionEventHandler, which is given the reporter, the event name and the warning flag.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.FeedbackReporter;

public final class BuildScanPublishedHandler<T> extends ExtensionEventHandler<T> implements EventListener<T> {

    public BuildScanPublishedHandler(FeedbackReporter feedbackReporter, boolean printUsageAsWarning) {
        super(feedbackReporter, "buildScanPublished", printUsageAsWarning);
    }

}
