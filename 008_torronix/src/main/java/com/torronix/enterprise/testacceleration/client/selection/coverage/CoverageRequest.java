package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.common.testselection.api.server.model.InputFingerprint;
import com.torronix.enterprise.testacceleration.client.target.TestTarget;
import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;

import java.nio.file.Path;
import java.util.List;

import org.immutables.value.Value;

/**
 * What to download for a test target: the builds, in batches of one request each (a selection
 * answer's buildIdsForCoverage), the inputs' fingerprint, where the target's Jacoco report goes and
 * the download options.
 */
@Value.Immutable
public interface CoverageRequest {

    TestTarget testTarget();

    List<List<BuildId>> buildIdBatches();

    Path targetJacocoReportPath();

    InputFingerprint inputFingerprint();

    CoverageDownloadOptions downloadOptions();

    static CoverageRequest create(TestTarget testTarget, List<List<BuildId>> buildIdBatches, Path targetJacocoReportPath, InputFingerprint inputFingerprint, CoverageDownloadOptions downloadOptions) {
        return ImmutableCoverageRequest.of(testTarget, buildIdBatches, targetJacocoReportPath, inputFingerprint, downloadOptions);
    }
}
