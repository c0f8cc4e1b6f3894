/*
 * Computes a SHA-256 content hash for an input path and returns it as lowercase hex inside a
 * ContentHash. A plain file is read whole. For a directory, each file's path relative to the root
 * and then its bytes are fed into one digest, so renaming a file changes the hash even if its
 * content does not.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The content hash of an input file: of a file its bytes, of a directory the relative path and bytes
 * of each file below it, in path order.
 */
@FunctionalInterface
public interface FileHasher {

    /**
     * A method reference to sha256, kept so callers can depend on the FileHasher interface.
     */
    FileHasher SHA_256 = FileHasher::sha256;

    ContentHash hash(Path path);

    static ContentHash sha256(Path path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            if (Files.isDirectory(path)) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(path)) {
                    // Keeps only regular files, so empty directories do not change the hash.
                    // Sorting by Path order makes the result independent of the order in which the
                    // walk returns entries.
                    files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                }
                for (Path file : files) {
                    // Backslashes become forward slashes, so the same tree gives the same hash on
                    // Windows and on Unix.
                    digest.update(path.relativize(file).toString().replace('\\', '/').getBytes(StandardCharsets.UTF_8));
                    digest.update(Files.readAllBytes(file));
                }
            } else {
                // readAllBytes loads the whole file into memory before it is hashed.
                digest.update(Files.readAllBytes(path));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Writes each byte as exactly two lowercase hex digits, so 0x0A becomes 0a and the
                // 32-byte digest becomes 64 characters.
                hex.append(String.format("%02x", b));
            }
            return ContentHash.of(hex.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

}
