/*
 * Immutable restore record holding an edge, a timestamp string and a list of longs, written to and
 * read from JSON through RestoreRecordImpl, which ignores unknown properties when reading.
 */
package com.torronix.develocity.artifactcache.restorerecord;

import com.torronix.obfuscation.KeepNameAndProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonInclude;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.immutables.value.Value;

@KeepNameAndProperties
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(as = RestoreRecordImpl.class)
@JsonDeserialize(as = RestoreRecordImpl.class)
@Value.Immutable
public interface RestoreRecord_1 {

    RestoreRecordEdge_1 getEdge();
    String getTimestamp();

    /**
     * Optional: an empty list is left out of the JSON, and a missing or null list reads back as
     * empty. Null elements are rejected when the record is built.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    List<Long> getEntries();

}
