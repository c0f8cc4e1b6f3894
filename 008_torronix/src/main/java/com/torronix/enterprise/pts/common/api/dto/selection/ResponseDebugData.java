/*
 * Holds the debug part of an answer exactly as it was read: nulls are kept, and the maps, list and
 * set are stored and returned without copying. Jackson builds it through the annotated
 * constructor. Each score map key arrives as JSON object key text and goes through
 * ClassNameHashKeyDeserializer. Each input arrives as a number and goes through FilePathHash.of.
 */
package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a debug endpoint adds to an answer: the request id, the hash of the inference data, the
 * selection's duration, each class's score, the feature names and the inputs the server saw as
 * changed.
 */
public final class ResponseDebugData {

    private final String requestId;
    private final String inferenceDataHash;
    private final long selectionDurationMillis;
    /**
     * Keys are read by ClassNameHashKeyDeserializer with Long.parseLong, so a key such as "-42"
     * becomes ClassNameHash.of(-42), and a key that is not a decimal long fails the whole read.
     */
    private final Map<ClassNameHash, TestRelevanceData> selectionDebugData;
    private final List<String> modelFeatureNames;
    /**
     * Null when the answer has no "inputs" property; no empty default is put in its place.
     */
    private final Set<FilePathHash> inputs;

    @JsonCreator
    public ResponseDebugData(
        @JsonProperty("requestId") String requestId,
        @JsonProperty("inferenceDataHash") String inferenceDataHash,
        @JsonProperty("selectionDurationMillis") long selectionDurationMillis,
        @JsonProperty("selectionDebugData") @JsonDeserialize(keyUsing = ClassNameHashKeyDeserializer.class) Map<ClassNameHash, TestRelevanceData> selectionDebugData,
        @JsonProperty("modelFeatureNames") List<String> modelFeatureNames,
        @JsonProperty("inputs") Set<FilePathHash> inputs
    ) {
        this.requestId = requestId;
        this.inferenceDataHash = inferenceDataHash;
        this.selectionDurationMillis = selectionDurationMillis;
        this.selectionDebugData = selectionDebugData;
        this.modelFeatureNames = modelFeatureNames;
        this.inputs = inputs;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getInferenceDataHash() {
        return inferenceDataHash;
    }

    public long getSelectionDurationMillis() {
        return selectionDurationMillis;
    }

    /**
     * Derived from the stored millis and ignored by Jackson, so it is never written as a property
     * of its own; 1500 millis gives PT1.5S.
     */
    @JsonIgnore
    public Duration getSelectionDuration() {
        return Duration.ofMillis(selectionDurationMillis);
    }

    public Map<ClassNameHash, TestRelevanceData> getSelectionDebugData() {
        return selectionDebugData;
    }

    public List<String> getModelFeatureNames() {
        return modelFeatureNames;
    }

    public Set<FilePathHash> getInputs() {
        return inputs;
    }
}
