/*
 * Stand-in for the scan server's scan storage (the real server cannot be had): each scan is kept
 * in a folder as <id>.json, its upload metadata, and <id>.scan, its data, if it has any.
 */
package com.torronix.stubs.scanserver;

import com.google.common.reflect.TypeToken;
import com.torronix.enterprise.app.rpc.serialization.RpcSerializer;
import com.torronix.ratpack.support2.LongId;
import com.torronix.scan.copy.rpc.upload.UploadRequest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ScanStore {

    /**
     * Newest first, as a listing runs: by received time, then by id.
     */
    static final Comparator<UploadRequest> NEWEST_FIRST = Comparator.comparing(UploadRequest::receivedAt)
        .thenComparingLong(UploadRequest::pubId)
        .reversed();

    private final Path dir;

    ScanStore(Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
    }

    List<UploadRequest> list() throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().endsWith(".json"))
                .map(this::read)
                .sorted(NEWEST_FIRST)
                .collect(Collectors.toList());
        }
    }

    Optional<UploadRequest> find(long pubId) {
        Path file = metadataFile(pubId);
        return Files.exists(file) ? Optional.of(read(file)) : Optional.empty();
    }

    /**
     * Empty for a scan kept without data, such as a deleted one.
     */
    Optional<byte[]> data(long pubId) throws IOException {
        Path file = dataFile(pubId);
        return Files.exists(file) ? Optional.of(Files.readAllBytes(file)) : Optional.empty();
    }

    /**
     * The data is written first, so a scan whose metadata exists is complete.
     */
    void save(UploadRequest scan, Optional<byte[]> data) throws IOException {
        if (data.isPresent()) {
            Files.write(dataFile(scan.pubId()), data.get());
        }
        Files.writeString(metadataFile(scan.pubId()), RpcSerializer.INSTANCE.toJsonString(scan));
    }

    private UploadRequest read(Path file) {
        try {
            return RpcSerializer.INSTANCE.fromJsonString(TypeToken.of(UploadRequest.class), Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path metadataFile(long pubId) {
        return dir.resolve(LongId.encodeValue(pubId) + ".json");
    }

    Path dataFile(long pubId) {
        return dir.resolve(LongId.encodeValue(pubId) + ".scan");
    }
}
