package com.torronix.scan.copy.rpc.upload;

import com.torronix.enterprise.value.ValueObject;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.copy.rpc.ScanCopyInValues;
import com.torronix.scan.server.serialization.Format;

import java.time.Instant;
import java.util.Optional;

/**
 * A scan as the source listed it, with the deletion date it is to be stored with and the format of
 * its data, if it has any.
 */
public interface UploadRequest extends ValueObject<UploadRequest, ScanCopyInValues.Request2, ScanCopyInValues.Request2.RequestBuilder> {
    long pubId();

    Instant receivedAt();

    BuildAgentToolVersion producer();

    Optional<String> providedBuildId();

    Optional<Instant> deletedAt();

    Optional<Format> format();
}
