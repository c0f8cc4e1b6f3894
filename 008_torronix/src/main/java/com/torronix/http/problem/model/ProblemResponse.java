/*
 * Holds an RFC 7807 problem body as Jackson reads it: the annotated constructor takes each of the
 * four JSON properties by name, and the getters hand them back unchanged.
 */
package com.torronix.http.problem.model;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An application/problem+json answer (RFC 7807): the problem type URN, a title, the status and a
 * detail text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ProblemResponse {

    private final String type;
    private final String title;
    private final Integer status;
    private final String detail;

    /**
     * Jackson builds the object through this constructor, matching each parameter to the property
     * named in its annotation. A property absent from the JSON arrives as null, so status is an
     * Integer rather than an int, and properties not listed here are dropped because of
     * ignoreUnknown.
     */
    @JsonCreator
    public ProblemResponse(@JsonProperty("type") String type, @JsonProperty("title") String title, @JsonProperty("status") Integer status, @JsonProperty("detail") String detail) {
        this.type = type;
        this.title = title;
        this.status = status;
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Integer getStatus() {
        return status;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return "ProblemResponse{type=" + type + ", title=" + title + ", status=" + status + ", detail=" + detail + "}";
    }
}
