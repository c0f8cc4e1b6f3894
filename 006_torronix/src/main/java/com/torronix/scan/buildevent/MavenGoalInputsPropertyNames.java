/*
 * Immutable event record that lists a goal's property names under three labels: value inputs, file
 * inputs and outputs. Each list is wrapped through Preconditions2.immutableList when Jackson calls
 * the @JsonCreator constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Since(version = "3.3.1")
@EventVersion(version = "1.1")
public class MavenGoalInputsPropertyNames implements Reportable {
    public final long id;

    @Describe(value = "if the goal has no value input properties")
    public final List<String> valueInputs;

    @Describe(value = "if the goal has no file input properties")
    public final List<String> fileInputs;

    public final List<String> outputs;

    @JsonCreator
    public MavenGoalInputsPropertyNames(@Inspected long id, @Describe List<String> valueInputs, @Describe List<String> fileInputs, List<String> outputs) {
        this.id = id;
        // valueInputs and fileInputs go straight to Preconditions2.immutableList with no
        // Preconditions2.checkNotNull step, matching their @Describe markers.
        this.valueInputs = Preconditions2.immutableList(valueInputs);
        this.fileInputs = Preconditions2.immutableList(fileInputs);
        // Only outputs is first passed through Preconditions2.checkNotNull before being wrapped.
        this.outputs = Preconditions2.immutableList(Preconditions2.checkNotNull(outputs));
    }

    @Override
    public String toString() {
        return "MvnGoalInputsPropertyNames_1_0{" +
            "id=" + id +
            ", valueInputs=" + valueInputs +
            ", fileInputs=" + fileInputs +
            ", outputs=" + outputs +
            '}';
    }
}
