package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.common.testselection.api.server.model.InputFingerprint;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The input files of a test target, each by the hash of its path and with a hash of its content.
 * A class file's path is its class name ("com.example.FooTest"), other files' their path
 * relative to their root.
 */
public final class TestTargetInputs {

    private final Map<FilePathHash, Long> inputs;
    private final Map<FilePathHash, String> filePathsByHash;

    private TestTargetInputs(Map<FilePathHash, Long> inputs, Map<FilePathHash, String> filePathsByHash) {
        this.inputs = Collections.unmodifiableMap(inputs);
        this.filePathsByHash = Collections.unmodifiableMap(filePathsByHash);
    }

    /**
     * The files under the given roots; roots that do not exist are skipped.
     */
    public static TestTargetInputs of(Iterable<File> roots) {
        Map<FilePathHash, Long> inputs = new HashMap<>();
        Map<FilePathHash, String> paths = new HashMap<>();
        for (File root : roots) {
            if (!root.isDirectory()) {
                continue;
            }
            Path rootPath = root.toPath();
            try (Stream<Path> files = Files.walk(rootPath)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    String relative = rootPath.relativize(file).toString().replace(File.separatorChar, '/');
                    String path = relative.endsWith(".class") ? relative.substring(0, relative.length() - 6).replace('/', '.') : relative;
                    FilePathHash hash = FilePathHash.hashOf(path);
                    inputs.put(hash, contentHash(file));
                    paths.put(hash, path);
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new TestTargetInputs(inputs, paths);
    }

    private static long contentHash(Path file) {
        try {
            long hash = 0xcbf29ce484222325L;
            for (byte b : Files.readAllBytes(file)) {
                hash ^= b & 0xff;
                hash *= 0x100000001b3L;
            }
            return hash;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<FilePathHash, Long> getInputs() {
        return inputs;
    }

    public Map<FilePathHash, String> getFilePathsByHash() {
        return filePathsByHash;
    }

    /**
     * The SHA-256 of the inputs, each path hash with its content hash, in path hash order: the key the
     * target's coverage is kept under.
     */
    public InputFingerprint getInputFingerprint() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        ByteBuffer entry = ByteBuffer.allocate(2 * Long.BYTES);
        inputs.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparingLong(FilePathHash::getValue))).forEach(input -> {
            entry.clear();
            digest.update(entry.putLong(input.getKey().getValue()).putLong(input.getValue()).array());
        });
        return InputFingerprint.of(digest.digest());
    }
}
