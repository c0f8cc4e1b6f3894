/*
 * Immutable value pairing a url with a location name, written to and read from JSON through the
 * generated RestoreRecordEdgeImpl, which ignores unknown properties when reading.
 */
package com.torronix.develocity.artifactcache.restorerecord;

import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

@KeepNameAndProperties
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = RestoreRecordEdgeImpl.class)
@JsonDeserialize(as = RestoreRecordEdgeImpl.class)
@Value.Immutable
public interface RestoreRecordEdge_1 {

    /**
     * Required together with getLocationName: building without either one throws
     * IllegalStateException, and the builder setters reject null.
     */
    String getUrl();

    String getLocationName();

}
