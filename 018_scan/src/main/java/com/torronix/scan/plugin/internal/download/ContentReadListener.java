/*
 * Turns Gradle's external resource read operations into download start and finish events of type
 * READ. onStarted builds a DownloadRequestInfo from the location and operation id, assigns it a
 * download id through the shared mapper, and submits an ExtendedDownloadStartedEvent at the node's
 * start time. onFinished rebuilds the same info, removes it from the mapper to get that id back,
 * and submits the finish with the bytes read and any error.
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

import org.gradle.internal.resource.ExternalResourceReadBuildOperationType;

final class ContentReadListener extends OperationCallback {

    private EventWriter sink;
    private IdMapper idMapper;

    ContentReadListener(EventWriter sink, IdMapper idMapper) {
        this.sink = sink;
        this.idMapper = idMapper;
    }

    @Override
    public void onStarted(OperationNode node, Object details) {
        ExternalResourceReadBuildOperationType.Details d = (ExternalResourceReadBuildOperationType.Details) details;
        DownloadRequestInfo i = new DownloadRequestInfo(
            d.getLocation(),
            NetworkDownloadType_1.READ,
            node.getId()
        );

        EventTime startTime = node.getStartTime();

        Long guid = this.idMapper.assign(i);

        this.sink.submit(new ExtendedDownloadStartedEvent(startTime, guid, i));
    }

    @Override
    public void onFinished(ScopedOperation scopedOperation, Object details, @Nullable Object maybeResult, @Nullable Throwable error) {
        ExternalResourceReadBuildOperationType.Details d = (ExternalResourceReadBuildOperationType.Details) details;
        ExternalResourceReadBuildOperationType.Result result = (ExternalResourceReadBuildOperationType.Result) maybeResult;
        final DownloadRequestInfo i = new DownloadRequestInfo(
            d.getLocation(),
            NetworkDownloadType_1.READ,
            scopedOperation.getId()
        );

        EventTime finishTime = scopedOperation.getFinishTime();
        // The rebuilt info carries the same location and READ type that DownloadIdSerializer
        // hashes, so it matches the entry assigned in onStarted for this operation.
        Long guid = this.idMapper.remove(i);

        // A null result is reported as -1 bytes; a result that read 2048 bytes passes 2048.
        long totalBytesRead = result != null ? result.getBytesRead() : -1L;

        this.sink.submit(new DownloadFinishedInfo(finishTime, guid, totalBytesRead, error));
    }
}
