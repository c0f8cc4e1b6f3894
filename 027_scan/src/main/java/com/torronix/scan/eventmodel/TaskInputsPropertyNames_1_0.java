/*
 * Lists the names of a task's value inputs, file inputs and outputs under one id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;

@GradleVersion(since = "4.0")
@PluginVersion(since = "2.1")
public class TaskInputsPropertyNames_1_0 implements EventData {

    public final long id;

    @Nullable("if the task has no value input properties")
    public final List<String> valueInputs;

    @Nullable("if the task has no file input properties")
    public final List<String> fileInputs;

    public final List<String> outputs;

    @JsonCreator
    public TaskInputsPropertyNames_1_0(@HashId long id, @Nullable List<String> valueInputs, @Nullable List<String> fileInputs, List<String> outputs) {
        this.id = id;
        // All three lists pass through checkNonNullValues alone. valueInputs and fileInputs are
        // marked nullable for a task that has no such inputs.
        this.valueInputs = checkNonNullValues(valueInputs);
        this.fileInputs = checkNonNullValues(fileInputs);
        this.outputs = checkNonNullValues(outputs);
    }

    @Override
    public String toString() {
        return "TaskInputsPropertyNames_1_0{" +
            "id=" + id +
            ", valueInputs=" + valueInputs +
            ", fileInputs=" + fileInputs +
            ", outputs=" + outputs +
            '}';
    }

}
