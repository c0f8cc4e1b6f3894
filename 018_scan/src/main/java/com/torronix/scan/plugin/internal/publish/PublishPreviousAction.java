/*
 * Publishes build data kept from an earlier build when the completion handler fires. `onComplete`
 * loads the stored stream and wraps it as a `SpoolResult`. It passes that to the publish strategy
 * and then hands the published scan to the callback. Every failure on this path leaves as a
 * `BuildScanException`, so the user sees one exception type.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.ScanCompletionHandler;
import com.torronix.scan.plugin.internal.api.BuildScanPublishedActions;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.events.spool.SpoolResult;
import com.torronix.scan.plugin.internal.events.store.EventStore;

public final class PublishPreviousAction implements ScanCompletionHandler {

    private final EventStore source;
    private final PublishStrategy publisher;
    private final BuildScanPublishedActions callback;

    public PublishPreviousAction(EventStore source, PublishStrategy publisher, BuildScanPublishedActions callback) {
        this.source = source;
        this.publisher = publisher;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        EventStream loadedStream;
        // A `BuildScanException` is rethrown unchanged so its own message reaches the user. Any
        // other exception is wrapped with a generic message and keeps its cause.
        try {
            loadedStream = source.load();
        } catch (BuildScanException e) {
            throw e;
        } catch (Exception e) {
            throw new BuildScanException("Publishing failed due to internal error.", e);
        }

        // A null result from `load` means no earlier build was stored, and this is reported
        // instead of publishing anything.
        if (loadedStream == null) {
            throw new BuildScanException("There is no previous build data available to publish.");
        } else {
            PublishResult result;
            try {
                result = publisher.publish(SpoolResult.ofStream(loadedStream));
            } catch (BuildScanException e) {
                throw e;
            } catch (Exception e) {
                throw new BuildScanException("Publishing failed due to internal error.", e);
            }

            // Only PUBLISHED counts as success, so FAILED and SKIPPED both throw. The callback
            // therefore only ever receives a scan from a successful publish.
            if (result.status != PublishStatus.PUBLISHED) {
                throw new BuildScanException("Publishing failed. Please consult the task output. You can retry by running 'buildScanPublishPrevious' again.");
            }

            callback.execute(result.scan);
        }
    }

}
