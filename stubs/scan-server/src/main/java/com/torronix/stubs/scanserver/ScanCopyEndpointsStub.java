/*
 * Stand-in for the scan copy endpoints of a scan server (the real server cannot be had): they
 * serve the scans of a ScanStore through the project's RPC server classes.
 */
package com.torronix.stubs.scanserver;

import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.event.Event;
import com.torronix.enterprise.app.rpc.event.RawStream;
import com.torronix.enterprise.app.rpc.event.RpcEventStream;
import com.torronix.enterprise.app.rpc.server.Endpoint;
import com.torronix.enterprise.app.rpc.server.EndpointChainAction;
import com.torronix.enterprise.app.rpc.server.SessionValidator;
import com.torronix.enterprise.model.Models;
import com.torronix.enterprise.app.rpc.RpcDescriptor;
import com.torronix.scan.copy.rpc.ScanCopyDeletionPointInfo_1;
import com.torronix.scan.copy.rpc.ScanCopyEndpoints;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ListRequest;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ListResultType;
import com.torronix.scan.copy.rpc.ScanCopyListRpc.ScanCopyRecord;
import com.torronix.scan.copy.rpc.ScanCopyListService;
import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1;
import com.torronix.scan.copy.rpc.upload.UploadRequest;
import com.torronix.scan.copy.rpc.upload.UploadResponse;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import ratpack.exec.Blocking;
import ratpack.exec.Promise;
import ratpack.handling.Context;
import ratpack.stream.Streams;
import ratpack.stream.bytebuf.ByteBufStreams;

final class ScanCopyEndpointsStub {

    private ScanCopyEndpointsStub() {
    }

    /**
     * Settings of one server: the access key it requires, if any, and its deletion point.
     */
    static final class Settings {
        final Optional<String> accessKey;
        final Optional<LocalDate> oldestRetainedDate;

        Settings(Optional<String> accessKey, Optional<LocalDate> oldestRetainedDate) {
            this.accessKey = accessKey;
            this.oldestRetainedDate = oldestRetainedDate;
        }
    }

    /**
     * Endpoints require the access key when the server has one.
     */
    abstract static class ScanEndpoint<REQ, RES> extends Endpoint<REQ, RES, String> {
        final ScanStore store;
        final Settings settings;

        ScanEndpoint(RpcDescriptor<REQ, RES> descriptor, ScanStore store, Settings settings) {
            super(descriptor);
            this.store = store;
            this.settings = settings;
        }

        @Override
        public boolean requiresSession() {
            return settings.accessKey.isPresent();
        }
    }

    static final class AccessKeyValidator implements SessionValidator<String> {
        private final Settings settings;

        AccessKeyValidator(Settings settings) {
            this.settings = settings;
        }

        @Override
        public Promise<Optional<String>> find(RpcSessionToken token) {
            return Promise.value(settings.accessKey.filter(token.token::equals));
        }
    }

    static final class ChainAction extends EndpointChainAction<String, ScanEndpoint<?, ?>, AccessKeyValidator> {
        @Override
        protected String prefix() {
            return ScanCopyEndpoints.VERSION.base;
        }
    }

    /**
     * Serves version 1 of each endpoint; anonymous use is allowed when the server has no key.
     */
    static final class Version extends ScanEndpoint<ScanCopyVersionInfo_1.Request, ScanCopyVersionInfo_1.Response> {
        Version(ScanStore store, Settings settings) {
            super(ScanCopyEndpoints.VERSION, store, settings);
        }

        @Override
        public boolean requiresSession() {
            return false;
        }

        @Override
        public Promise<ScanCopyVersionInfo_1.Response> handle(Context ctx, ScanCopyVersionInfo_1.Request request, String session) {
            ScanCopyVersionInfo_1.EndpointInfo v1 = Models.build(ScanCopyVersionInfo_1.EndpointInfo.class, b -> b
                .setMinVersion(1).setMaxVersion(1).setAnonymousAllowed(settings.accessKey.isEmpty()));
            return Promise.value(Models.build(ScanCopyVersionInfo_1.Response.class, b -> b
                .setVersionEndpointInfo(v1).setCopyListEndpointInfo(v1).setCopyOutEndpointInfo(v1)
                .setCopyInEndpointInfo(v1).setDeletionPointEndpointInfo(v1)));
        }
    }

    /**
     * Lists the scans newest first, from after the given scan or before the given time.
     */
    static final class ListScans extends ScanEndpoint<ListRequest, RpcEventStream<ListResultType>> {
        ListScans(ScanStore store, Settings settings) {
            super(ScanCopyEndpoints.LIST, store, settings);
        }

        @Override
        public Promise<RpcEventStream<ListResultType>> handle(Context ctx, ListRequest request, String session) {
            return Blocking.get(store::list).map(scans -> {
                List<ScanCopyRecord> records = scans.stream()
                    .filter(scan -> request.before().map(scan.receivedAt()::isBefore).orElse(true))
                    .filter(scan -> request.beforeBuild().map(id -> isAfter(scans, scan, id)).orElse(true))
                    .map(scan -> Models.build(ScanCopyRecord.class, b -> b
                        .pubId(scan.pubId()).receivedAt(scan.receivedAt()).producer(scan.producer())
                        .providedBuildId(scan.providedBuildId()).deletedAt(scan.deletedAt())))
                    .collect(Collectors.toList());
                return reader -> reader.execute(Streams.publish(records).map(record -> Event.of(ListResultType.BUILD, record)));
            });
        }

        /**
         * Whether the scan comes later in the listing than the scan with the given id. An unknown
         * id lists nothing.
         */
        private static boolean isAfter(List<UploadRequest> scans, UploadRequest scan, long id) {
            return scans.stream().filter(s -> s.pubId() == id).findFirst()
                .map(start -> ScanStore.NEWEST_FIRST.compare(scan, start) > 0)
                .orElse(false);
        }
    }

    /**
     * Sends a scan's data with its format, or its deletion date when it has no data.
     */
    static final class Download extends ScanEndpoint<ScanCopyListService.Request2, RawStream<ScanCopyListService.Response2>> {
        Download(ScanStore store, Settings settings) {
            super(ScanCopyEndpoints.DOWNLOAD, store, settings);
        }

        @Override
        public Promise<RawStream<ScanCopyListService.Response2>> handle(Context ctx, ScanCopyListService.Request2 request, String session) {
            return Blocking.get(() -> {
                Optional<UploadRequest> scan = store.find(request.getPubId());
                Optional<byte[]> data = scan.isPresent() ? store.data(request.getPubId()) : Optional.empty();
                ScanCopyListService.Response2 response = Models.build(ScanCopyListService.Response2.class, b -> {
                    if (scan.isEmpty()) {
                        b.failure(ScanCopyListService.Response2.FailureReason.NOT_FOUND);
                    } else if (data.isPresent()) {
                        b.format(scan.get().format());
                    } else {
                        b.deletedAt(scan.get().deletedAt());
                    }
                });
                return new RawStream<ScanCopyListService.Response2>() {
                    @Override
                    public <R> Promise<R> read(ratpack.func.Function<? super StreamPayload<ScanCopyListService.Response2>, ? extends Promise<R>> reader) {
                        byte[] bytes = data.orElse(new byte[0]);
                        return Promise.flatten(() -> reader.apply(StreamPayload.of(bytes.length, response, Streams.publish(List.of(Unpooled.wrappedBuffer(bytes))))));
                    }
                };
            });
        }
    }

    /**
     * The oldest day whose scans the server keeps, if it has deleted any.
     */
    static final class DeletionPoint extends ScanEndpoint<ScanCopyDeletionPointInfo_1.Request, ScanCopyDeletionPointInfo_1.Response> {
        DeletionPoint(ScanStore store, Settings settings) {
            super(ScanCopyEndpoints.DELETION_POINT, store, settings);
        }

        @Override
        public Promise<ScanCopyDeletionPointInfo_1.Response> handle(Context ctx, ScanCopyDeletionPointInfo_1.Request request, String session) {
            return Promise.value(Models.build(ScanCopyDeletionPointInfo_1.Response.class, b -> b.oldestRetainedDate(settings.oldestRetainedDate)));
        }
    }

    /**
     * Stores an uploaded scan. A known id is refused, and so is a scan with data received before
     * the deletion point; such a scan is accepted only as deleted.
     */
    static final class Upload extends ScanEndpoint<RawStream<UploadRequest>, UploadResponse> {
        private final IngestQueue ingestQueue;

        Upload(ScanStore store, Settings settings, IngestQueue ingestQueue) {
            super(ScanCopyEndpoints.UPLOAD, store, settings);
            this.ingestQueue = ingestQueue;
        }

        @Override
        public Promise<UploadResponse> handle(Context ctx, RawStream<UploadRequest> request, String session) {
            return request.read(payload -> ByteBufStreams.compose(payload.getBody()).flatMap(body -> {
                try {
                    UploadRequest scan = payload.getMetadata();
                    Optional<byte[]> data = body.isReadable() ? Optional.of(ByteBufUtil.getBytes(body)) : Optional.empty();
                    return Blocking.get(() -> store(scan, data));
                } finally {
                    body.release();
                }
            }));
        }

        private synchronized UploadResponse store(UploadRequest scan, Optional<byte[]> data) throws Exception {
            Optional<UploadResponse.Failure> failure;
            if (store.find(scan.pubId()).isPresent()) {
                failure = Optional.of(UploadResponse.Failure.DUPLICATE_PUBLIC_ID);
            } else if (scan.deletedAt().isEmpty() && settings.oldestRetainedDate
                .filter(date -> scan.receivedAt().atZone(ZoneOffset.UTC).toLocalDate().isBefore(date)).isPresent()) {
                failure = Optional.of(UploadResponse.Failure.RECEIVED_DATE_BEFORE_DELETION_POINT);
            } else {
                store.save(scan, data);
                ingestQueue.received();
                failure = Optional.empty();
            }
            return Models.build(UploadResponse.class, b -> b.failure(failure));
        }
    }
}
