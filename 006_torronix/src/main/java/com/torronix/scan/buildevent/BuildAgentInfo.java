/*
 * Immutable event that adds a list of string attributes to the id, hash and roots it inherits,
 * built through the @JsonCreator constructor; its toString prints every field, the inherited ones
 * included.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;

import java.util.Arrays;
import java.util.List;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.12")
public class BuildAgentInfo extends MvnGoalInputsFileProperty {
    public final List<String> attributes;

    @JsonCreator
    public BuildAgentInfo(@Inspected long id, List<String> attributes, byte[] hash, @Inspected List<Long> roots) {
        // Normalization is passed as null, so that inherited field is always null for this type,
        // while the parent constructor null-checks hash and roots.
        super(id, null, hash, roots);
        // Attributes must be non-null, but the list is stored as given.
        this.attributes = Preconditions2.checkNotNull(attributes);
    }

    @Override
    public String toString() {
        return "MvnGoalInputsFileProperty_1_1{" +
            "id=" + id +
            ", normalization='" + normalization + '\'' +
            ", hash=" + Arrays.toString(hash) +
            ", roots=" + roots +
            ", attributes=" + attributes +
            '}';
    }
}
