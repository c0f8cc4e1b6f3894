/*
 * Pairs one test class, named only by its hash, with its last known run time in milliseconds. The
 * time may be absent, so it is a nullable Long and not a primitive long.
 */
package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnore;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;

/**
 * A test class of an answer and, when the server knows it, how long it ran last (in milliseconds).
 */
public final class SelectedTestInfo {

    private final ClassNameHash classNameHash;
    private final Long durationMillis;

    @JsonCreator
    public SelectedTestInfo(@JsonProperty("classNameHash") ClassNameHash classNameHash, @JsonProperty("durationMillis") Long durationMillis) {
        this.classNameHash = classNameHash;
        this.durationMillis = durationMillis;
    }

    public ClassNameHash getClassNameHash() {
        return classNameHash;
    }

    public Long getDurationMillis() {
        return durationMillis;
    }

    /**
     * Ignored by Jackson so that it is not written next to durationMillis. It returns null, not
     * zero, when no time is known.
     */
    @JsonIgnore
    public Duration getDuration() {
        return durationMillis == null ? null : Duration.ofMillis(durationMillis);
    }

    /**
     * Gives "{12345, 250ms}" when a time is known and "{12345}" when it is null, taking the hash's
     * decimal text from its toString.
     */
    @Override
    public String toString() {
        return "{" + classNameHash + (durationMillis == null ? "" : ", " + durationMillis + "ms") + "}";
    }
}
