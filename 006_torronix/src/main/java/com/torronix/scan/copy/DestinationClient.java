/*
 * Destination side of the copy. It checks the versions of the deletion point and copy-in endpoints
 * and uploads a single scan as a streamed RPC payload. It also fetches the destination's oldest
 * retained date.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.model.Models;
import com.torronix.scan.copy.rpc.ScanCopyDeletionPointInfo_1;
import com.torronix.scan.copy.rpc.ScanCopyEndpoints;
import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.copy.rpc.upload.UploadResponse;

import io.netty.buffer.ByteBuf;

import java.net.URI;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Optional;

import ratpack.exec.Promise;
import ratpack.exec.util.retry.RetryPolicy;
import ratpack.func.Function;
import ratpack.stream.Streams;
import ratpack.stream.TransformablePublisher;
import ratpack.util.Exceptions;

final class DestinationClient extends BaseScanClient {
    private static final int deletionPointVersion = 1;
    private static final int copyInVersion = 1;

    DestinationClient(RpcHttpClient rpcClient, URI server, Optional<String> accessKey, RetryPolicy retryPolicy, Terminal console) {
        super(rpcClient, server, accessKey, retryPolicy, console);
    }

    @Override
    protected void applyVersionCheck(ScanCopyVersionInfo_1.Response validationResponse) {
        CopyValidator.validateEndpoint(serverUri, "deletion point", validationResponse.getDeletionPointEndpointInfo(), deletionPointVersion, accessKey.isPresent());
        CopyValidator.validateEndpoint(serverUri, "copy in", validationResponse.getCopyInEndpointInfo(), copyInVersion, accessKey.isPresent());
    }

    /**
     * With data, the declared length is the buffer's readable bytes, and the buffer is published
     * as a single item. Without data, the length is 0 and the stream is empty.
     */
    Promise<UploadResponse> uploadScan(UploadRequest request, Optional<ByteBuf> maybeData) {
        RawStream.StreamPayload<UploadRequest> handle;
        if (maybeData.isPresent()) {
            ByteBuf data = maybeData.get();
            TransformablePublisher<ByteBuf> streams = Streams.publish(Collections.singleton(data));
            handle = RawStream.StreamPayload.of(data.readableBytes(), request, streams);

        } else {
            handle = RawStream.StreamPayload.of(0, request, Streams.empty());
        }

        // The anonymous RawStream hands the prepared payload to whichever reader the RPC client
        // supplies. Exceptions.uncheck rethrows the reader's checked exceptions as unchecked ones.
        return rpcClient.send(serverUri, ScanCopyEndpoints.UPLOAD, new RawStream<>() {
            @Override
            public <R> Promise<R> read(Function<? super RawStream.StreamPayload<UploadRequest>, ? extends Promise<R>> reader) {
                return Exceptions.uncheck(() -> reader.apply(handle));
            }
        }, accessKey.orElse(null))
        .close(() -> maybeData.ifPresent(dataBuf -> {
            if (dataBuf.refCnt() > 0) { // the buffer may already have been released
                dataBuf.release();
            }
        }));
    }

    /**
     * Sent without a retry policy. An empty date means the destination has no deletion point.
     */
    Promise<Optional<LocalDate>> fetchDeletionPoint() {
        return rpcClient.send(serverUri, ScanCopyEndpoints.DELETION_POINT, Models.create(ScanCopyDeletionPointInfo_1.Request.class), accessKey.orElse(null))
            .map(ScanCopyDeletionPointInfo_1.Response::getOldestRetainedDate);
    }
}
