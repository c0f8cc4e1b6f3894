/*
 * Remembers the last successful access key load and returns it again while the environment value
 * and the key file's path, size and modification time stay the same. Each lookup builds a CacheKey
 * from the current file state and compares it with the stored one; only on a mismatch does it call
 * AccessKeyLoader.load. A failed load clears the stored pair, so the next lookup loads again.
 */
package com.torronix.enterprise.agent.access;

import com.torronix.nullability.Nullable;

import java.io.File;
import java.util.Objects;

public final class AccessKeyFileCache {

    private CacheKey cachedKey;
    private AccessKeyLoader.LoadResult cachedResult;

    /**
     * Equality covers all four fields. A missing file is recorded as null with zero length and
     * time, so the file appearing later changes the key.
     */
    private static final class CacheKey {

        @Nullable
        final File file;

        final long length;

        final long lastModified;

        @Nullable
        final String envVarValue;

        CacheKey(@Nullable File file, long length, long lastModified, @Nullable String envVarValue) {
            this.file = file;
            this.length = length;
            this.lastModified = lastModified;
            this.envVarValue = envVarValue;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                CacheKey key = (CacheKey) o;
                if (length != key.length) {
                    return false;
                } else if (lastModified != key.lastModified) {
                    return false;
                } else if (!Objects.equals(file, key.file)) {
                    return false;
                } else {
                    return Objects.equals(envVarValue, key.envVarValue);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = (file != null ? file.hashCode() : 0);
            // Folds each long into an int by XOR-ing its high and low halves, the same way
            // Long.hashCode does.
            result = 31 * result + (int) (length ^ (length >>> 32));
            result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
            result = 31 * result + (envVarValue != null ? envVarValue.hashCode() : 0);
            return result;
        }

    }

    public AccessKeyLoader.LoadResult lookup(String envVarValue, File file) {
        CacheKey newKey;
        // File stats are part of the key even when an environment value is given, so editing the
        // file then also triggers a reload.
        if (file.exists()) {
            newKey = new CacheKey(file, file.length(), file.lastModified(), envVarValue);
        } else {
            newKey = new CacheKey(null, 0, 0, envVarValue);
        }

        if (cachedKey != null && cachedKey.equals(newKey)) {
            return cachedResult;
        }

        AccessKeyLoader.LoadResult result = AccessKeyLoader.load(envVarValue, file);

        if (result.isFailure()) {
            cachedKey = null;
            cachedResult = null;
        } else {
            cachedKey = newKey;
            cachedResult = result;
        }

        return result;
    }

}
