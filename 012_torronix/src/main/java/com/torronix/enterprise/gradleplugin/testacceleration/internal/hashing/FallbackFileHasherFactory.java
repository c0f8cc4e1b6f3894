package com.torronix.enterprise.gradleplugin.testacceleration.internal.hashing;

import com.torronix.enterprise.testacceleration.client.executor.remote.FileHasher;

import org.gradle.internal.service.ServiceRegistry;

/**
 * Hashes input files by their contents alone, where Gradle offers no hasher of its own.
 */
public final class FallbackFileHasherFactory {

    private FallbackFileHasherFactory() {
    }

    public static FileHasher create(ServiceRegistry serviceRegistry) {
        return FileHasher.SHA_256;
    }
}
