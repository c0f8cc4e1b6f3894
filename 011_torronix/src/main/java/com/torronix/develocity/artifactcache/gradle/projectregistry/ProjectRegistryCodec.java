package com.torronix.develocity.artifactcache.gradle.projectregistry;

import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordCodec;

import java.io.IOException;

/**
 * A registry file is encoded as a restore record is, so the restore tool reads both alike.
 */
public final class ProjectRegistryCodec {

    public static byte[] encode(byte[] json) throws IOException {
        return RestoreRecordCodec.encode(json);
    }

    private ProjectRegistryCodec() {
    }

}
