/*
 * Holds one test class's relevance score and its model feature values, read by Jackson through the
 * annotated constructor.
 */
package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The model's relevance score of one test class and the feature values behind it.
 */
public final class TestRelevanceData {

    private final float relevanceScore;
    /**
     * The array is stored and returned without copying, so a change made through the getter shows
     * in this object.
     */
    private final float[] modelFeatures;

    @JsonCreator
    public TestRelevanceData(@JsonProperty("relevanceScore") float relevanceScore, @JsonProperty("modelFeatures") float[] modelFeatures) {
        this.relevanceScore = relevanceScore;
        this.modelFeatures = modelFeatures;
    }

    public float getRelevanceScore() {
        return relevanceScore;
    }

    public float[] getModelFeatures() {
        return modelFeatures;
    }
}
