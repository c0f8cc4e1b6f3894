/*
 * Build label event payload whose identifier and description are public final fields. Jackson
 * fills them through the annotated constructor, and each value passes through
 * Preconditions.checkNotNull before it is stored.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class BuildLabel_1_0 implements EventData {

    public final String identifier;
    public final String description;

    /**
     * Jackson matches each parameter to the JSON property named in its annotation, so the
     * annotation names must match the serialized keys.
     */
    public BuildLabel_1_0(@JsonProperty("identifier") String identifier,
                          @JsonProperty("description") String description) {
        this.identifier = Preconditions.checkNotNull(identifier);
        this.description = Preconditions.checkNotNull(description);
    }

}
