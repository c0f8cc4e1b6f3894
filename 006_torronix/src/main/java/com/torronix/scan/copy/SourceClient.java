/*
 * Source side of the copy. It checks the versions of the list and copy-out endpoints and exposes
 * the source's scan list as a stream of ScanCopyRecord items. It also downloads one scan's
 * metadata and, when present, its body.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.model.Models;
import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.scan.copy.rpc.ScanCopyEndpoints;
import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1;
import com.torronix.scan.copy.rpc.ScanCopyListService.Request2;
import com.torronix.scan.copy.rpc.ScanCopyListService.Response2;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ListErrorCode;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ListRequest;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ListResultType;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ScanCopyRecord;
import com.torronix.scan.copy.rpc.query.ListQuery;

import io.netty.buffer.ByteBuf;

import java.net.URI;
import java.util.Optional;
import java.util.function.Consumer;

import ratpack.exec.Promise;
import ratpack.exec.util.Promised;
import ratpack.exec.util.retry.RetryPolicy;
import ratpack.stream.Streams;
import ratpack.stream.TransformablePublisher;
import ratpack.stream.bytebuf.ByteBufStreams;

final class SourceClient extends BaseScanClient {
    private static final int listVersion = 1;
    private static final int copyOutVersion = 1;

    SourceClient(RpcHttpClient rpcClient, URI server, Optional<String> accessKey, RetryPolicy retryPolicy, Terminal console) {
        super(rpcClient, server, accessKey, retryPolicy, console);
    }

    @Override
    protected void applyVersionCheck(ScanCopyVersionInfo_1.Response validationResponse) {
        CopyValidator.validateEndpoint(serverUri, "list", validationResponse.getCopyListEndpointInfo(), listVersion, accessKey.isPresent());
        CopyValidator.validateEndpoint(serverUri, "copy out", validationResponse.getCopyOutEndpointInfo(), copyOutVersion, accessKey.isPresent());
    }

    Promise<TransformablePublisher<ScanCopyRecord>> listBuildScans(Consumer<ListQuery.Builder> spec) {
        Promised<TransformablePublisher<ScanCopyRecord>> promised = new Promised<>();
        // The list request is retried under the policy. Once the retries are exhausted, the error
        // fails the returned promise through Promised.
        this.rpcClient.send(serverUri, ScanCopyEndpoints.LIST, Models.build(ListRequest.class, spec), accessKey.orElse(null))
            .retry(retryPolicy, RetryLogger.retryLogger("get build scan stream", retryPolicy, console))
            .onError(promised::error)
            .then(eventStream ->
                eventStream.read(publisher -> {
                    // The promise resolves inside the read callback, which is why Promised is
                    // needed here. Errors raised while mapping events reach the publisher's
                    // subscriber, not this promise.
                    promised.success(Streams.transformable(publisher)
                        .bindExec()
                        .map(event -> {
                            // BUILD events become records, and a FAILURE event ends the stream
                            // with its error code. Any other event type throws
                            // UnhandledSwitchValueException.
                            ListResultType eType = event.getType();
                            switch (eType) {
                                case BUILD:
                                    return event.dataAs(ScanCopyRecord.class);
                                case FAILURE:
                                    throw new RuntimeException("Failure trying to get scans list: " + event.dataAs(ListErrorCode.class));
                                default:
                                    throw new UnhandledSwitchValueException(event.getType());
                            }
                        }));
                })
            );
        return promised.promise();
    }

    Promise<DownloadedScan> downloadBuildScan(ScanCopyRecord build) {
        Request2 request = Models.build(Request2.class, it -> it.pubId(build.pubId()));
        // No retry is applied to downloads. A failure reaches copyBuild, which records the scan as
        // failed.
        return rpcClient.send(serverUri, ScanCopyEndpoints.DOWNLOAD, request, accessKey.orElse(null))
            .flatMap(rawStream -> rawStream.read(handle -> {
                Response2 response = handle.getMetadata();
                if (response.getPubId().isPresent()) {
                    throw new RuntimeException("Error downloading scan: " + response.getPubId());
                }

                // Without a build format the body is not read and the data stays empty. Otherwise
                // ByteBufStreams.compose joins the body chunks into a single buffer.
                if (response.getBuild().isEmpty()) {
                    return Promise.value(new DownloadedScan(response, Optional.empty()));

                } else {
                    return ByteBufStreams.compose(handle.getBody()).map(data -> new DownloadedScan(response, Optional.of(data)));
                }
            }));
    }

    /**
     * Pairs the download metadata with the optional body. DestinationClient.uploadScan releases
     * the body once the upload ends.
     */
    static class DownloadedScan {
        final Response2 response;
        final Optional<ByteBuf> data;

        DownloadedScan(Response2 response, Optional<ByteBuf> data) {
            this.response = response;
            this.data = data;
        }
    }
}
