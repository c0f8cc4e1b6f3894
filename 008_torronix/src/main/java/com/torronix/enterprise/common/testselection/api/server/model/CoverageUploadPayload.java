package com.torronix.enterprise.common.testselection.api.server.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A coverage upload: the coverage data (a Jacoco exec file) of one test target in one build, kept by
 * the server under the target's input fingerprint.
 */
public final class CoverageUploadPayload {

    @JsonProperty
    private final String buildScanId;
    @JsonProperty
    private final String projectCoordinates;
    @JsonProperty
    private final String targetPath;
    @JsonProperty
    private final InputFingerprint inputFingerprint;
    @JsonProperty
    private final byte[] coverageData;

    private CoverageUploadPayload(String buildScanId, String projectCoordinates, String targetPath, InputFingerprint inputFingerprint, byte[] coverageData) {
        this.buildScanId = buildScanId;
        this.projectCoordinates = projectCoordinates;
        this.targetPath = targetPath;
        this.inputFingerprint = inputFingerprint;
        this.coverageData = coverageData;
    }

    public static CoverageUploadPayload create(String buildScanId, String projectCoordinates, String targetPath, InputFingerprint inputFingerprint, byte[] coverageData) {
        return new CoverageUploadPayload(buildScanId, projectCoordinates, targetPath, inputFingerprint, coverageData);
    }
}
