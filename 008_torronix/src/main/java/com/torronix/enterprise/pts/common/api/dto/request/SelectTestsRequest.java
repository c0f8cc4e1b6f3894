/*
 * A request object built only through create, with getters exposing its fields for Jackson
 * serialization. The timeout travels as a millisecond count, because the Duration getter is
 * excluded from the JSON. The options come as a separate SelectionOptions object.
 */
package com.torronix.enterprise.pts.common.api.dto.request;

import com.torronix.enterprise.pts.common.api.dto.selection.ClassNameHash;
import com.torronix.enterprise.pts.common.api.dto.selection.FilePathHash;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

/**
 * The body of a selection request: the project and test target, the content hash of each input
 * file by path hash, the candidate and must-run test classes by class name hash, the time the
 * server may take (in milliseconds) and the options.
 */
public final class SelectTestsRequest {

    private final String projectCoordinates;
    private final String targetPath;
    private final Map<FilePathHash, Long> inputs;
    private final Set<ClassNameHash> candidateTests;
    private final Set<ClassNameHash> mustRunTests;
    private final Duration timeout;
    private final SelectionOptions options;

    private SelectTestsRequest(String projectCoordinates, String targetPath, Map<FilePathHash, Long> inputs, Set<ClassNameHash> candidateTests, Set<ClassNameHash> mustRunTests, Duration timeout, SelectionOptions options) {
        this.projectCoordinates = projectCoordinates;
        this.targetPath = targetPath;
        this.inputs = inputs;
        this.candidateTests = candidateTests;
        this.mustRunTests = mustRunTests;
        this.timeout = timeout;
        this.options = options;
    }

    /**
     * Stores the map and sets as passed, without copying, so later changes the caller makes to
     * them show in the request.
     */
    public static SelectTestsRequest create(String projectCoordinates, String targetPath, Map<FilePathHash, Long> inputs, Set<ClassNameHash> candidateTests, Set<ClassNameHash> mustRunTests, Duration timeout, SelectionOptions options) {
        return new SelectTestsRequest(projectCoordinates, targetPath, inputs, candidateTests, mustRunTests, timeout, options);
    }

    public String getProjectCoordinates() {
        return projectCoordinates;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public Map<FilePathHash, Long> getInputs() {
        return inputs;
    }

    public Set<ClassNameHash> getCandidateTests() {
        return candidateTests;
    }

    public Set<ClassNameHash> getMustRunTests() {
        return mustRunTests;
    }

    /**
     * Jackson skips this getter, so the Duration itself is not written; getTimeoutMillis supplies
     * the timeout instead.
     */
    @JsonIgnore
    public Duration getTimeout() {
        return timeout;
    }

    public long getTimeoutMillis() {
        // Whole milliseconds, truncated: a 1.5-second timeout gives 1500, and 1500.9 ms also gives
        // 1500. A null timeout makes this throw NullPointerException.
        return timeout.toMillis();
    }

    public SelectionOptions getOptions() {
        return options;
    }
}
