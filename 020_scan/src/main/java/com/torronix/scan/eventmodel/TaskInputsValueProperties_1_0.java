/*
 * Records an event that holds an id and a list of byte-array hashes, built by Jackson through the
 * annotated constructor. toString uses Arrays.deepToString, so each hash prints as its byte
 * values.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;

@GradleVersion("4.0")
@PluginVersion("2.1")
public class TaskInputsValueProperties_1_0 implements EventData {
    public final long id;
    public final List<byte[]> hashes;

    @JsonCreator
    public TaskInputsValueProperties_1_0(long id, List<byte[]> hashes) {
        this.id = id;
        this.hashes = hashes;
    }

    @Override
    public String toString() {
        return "TaskInputsValueProperties_1_0{" +
            "id=" + id +
            ", hashes=" + Arrays.deepToString(hashes.toArray()) +
            '}';
    }
}
