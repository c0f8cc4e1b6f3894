/*
 * Maps the coverage download's JSON to a list of per-build entries, each a build id with its
 * coverage bytes. Unknown JSON properties are ignored at both levels, and the list is never null,
 * so callers can iterate without checking.
 */
package com.torronix.enterprise.common.testselection.api.server.model;

import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * The answer to a coverage download: the coverage data (a Jacoco exec file) of each asked build the
 * server holds coverage of.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PartialCoverageResponse {

    private final List<PartialCoverageData> partialCoverageData;

    @JsonCreator
    public PartialCoverageResponse(@JsonProperty("partialCoverageData") List<PartialCoverageData> partialCoverageData) {
        // Jackson passes null when partialCoverageData is absent or null in the JSON, and the
        // empty list replaces it; a list that is given is kept as is, not copied.
        this.partialCoverageData = partialCoverageData == null ? Collections.emptyList() : partialCoverageData;
    }

    public List<PartialCoverageData> getPartialCoverageData() {
        return partialCoverageData;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class PartialCoverageData {

        private final BuildId buildId;
        private final byte[] coverageData;

        /**
         * Either argument may be null when its property is absent from the JSON; unlike the list
         * above, no default replaces it.
         */
        @JsonCreator
        public PartialCoverageData(@JsonProperty("buildId") BuildId buildId, @JsonProperty("coverageData") byte[] coverageData) {
            this.buildId = buildId;
            // Stored as received with no copy, so getCoverageData returns this same array.
            this.coverageData = coverageData;
        }

        public BuildId getBuildId() {
            return buildId;
        }

        public byte[] getCoverageData() {
            return coverageData;
        }
    }
}
