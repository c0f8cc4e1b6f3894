/*
 * Reports Gradle's external resource metadata reads as downloads of type READ_METADATA. onStarted
 * builds a DownloadRequestInfo from the location, type and operation id, assigns it a download id
 * through the shared mapper, and submits an ExtendedDownloadStartedEvent at the node's start time.
 * onFinished rebuilds that info, removes it from the mapper to recover the download id, and
 * submits the finish at the operation's finish time.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.network.NetworkDownloadType_1;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.OperationNode;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.internal.resource.ExternalResourceReadMetadataBuildOperationType;

final class MetadataReadListener extends OperationCallback {
    private EventWriter sink;
    private IdMapper idMapper;

    MetadataReadListener(EventWriter sink, IdMapper idMapper) {
        this.sink = sink;
        this.idMapper = idMapper;
    }

    @Override
    public void onStarted(OperationNode node, Object details) {
        ExternalResourceReadMetadataBuildOperationType.Details d = (ExternalResourceReadMetadataBuildOperationType.Details) details;
        DownloadRequestInfo i = new DownloadRequestInfo(
            d.getLocation(),
            NetworkDownloadType_1.READ_METADATA,
            node.getId()
        );

        EventTime startTime = node.getStartTime();

        Long guid = this.idMapper.assign(i);

        this.sink.submit(new ExtendedDownloadStartedEvent(startTime, guid, i));
    }

    @Override
    public void onFinished(ScopedOperation scopedOperation, Object details, @Nullable Object result, @Nullable Throwable error) {
        ExternalResourceReadMetadataBuildOperationType.Details d = (ExternalResourceReadMetadataBuildOperationType.Details) details;
        final DownloadRequestInfo i = new DownloadRequestInfo(
            d.getLocation(),
            NetworkDownloadType_1.READ_METADATA,
            scopedOperation.getId()
        );

        EventTime finishTime = scopedOperation.getFinishTime();
        // The rebuilt info has the same location and READ_METADATA type that DownloadIdSerializer
        // hashes, so it matches the entry made in onStarted; a finish with no matching start has
        // no entry to match.
        Long guid = this.idMapper.remove(i);

        // The metadata result is not read here, so bytes are reported as -1.
        this.sink.submit(new DownloadFinishedInfo(finishTime, guid, -1L, error));
    }
}
