package com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing;

import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;
import com.torronix.enterprise.testdistribution.common.hashing.ContentHash;

import java.nio.file.Files;

import org.gradle.internal.hash.DefaultFileHasher;
import org.gradle.internal.hash.StreamHasher;
import org.gradle.internal.service.ServiceRegistry;

/**
 * Hashes input files with Gradle's file hasher, on Gradles without file system snapshots; a
 * directory is hashed by its files' contents and relative paths.
 */
public final class DefaultFileHasherFactory {

    private DefaultFileHasherFactory() {
    }

    public static FileHasher create(ServiceRegistry serviceRegistry) {
        DefaultFileHasher hasher = new DefaultFileHasher(serviceRegistry.get(StreamHasher.class));
        return path -> Files.isDirectory(path) ? FileHasher.sha256(path) : ContentHash.of(hasher.hash(path.toFile()).toString());
    }
}
