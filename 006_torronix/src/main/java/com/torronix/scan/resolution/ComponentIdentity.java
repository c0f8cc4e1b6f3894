/*
 * Marker type for a resolved component's identity, with no methods. It lets Jackson choose the
 * concrete class from a "type" property stored beside the other fields.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torronix.scan.model.gradle.GradlePluginEventData;

/**
 * On read, Jackson looks up the "type" string in the table below; "ProjectComponentIdentity_1_3",
 * for example, yields a ProjectVariantIndexIdentity. With Jackson's default settings an unlisted
 * name is rejected, so each new identity shape needs an entry here.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
  // Names fall into three families, with a suffix for each shape. Each subclass shown here prints
  // its own registered name at the start of toString.
  @JsonSubTypes.Type(value = ModuleCoordinates.class, name = "ModuleComponentIdentity_1_0"),
  @JsonSubTypes.Type(value = ProjectIdentity.class, name = "ProjectComponentIdentity_1_0"),
  @JsonSubTypes.Type(value = DisplayDescriptor.class, name = "UnknownTypeComponentIdentity_1_0"),

  @JsonSubTypes.Type(value = ModuleVersionId.class, name = "ModuleComponentIdentity_1_1"),
  @JsonSubTypes.Type(value = ProjectBuildIdentity.class, name = "ProjectComponentIdentity_1_1"),
  @JsonSubTypes.Type(value = VariantDescriptor.class, name = "UnknownTypeComponentIdentity_1_1"),

  @JsonSubTypes.Type(value = ModuleVariant.class, name = "ModuleComponentIdentity_1_2"),
  @JsonSubTypes.Type(value = ProjectVariantIdentity.class, name = "ProjectComponentIdentity_1_2"),
  @JsonSubTypes.Type(value = IndexedDescriptor.class, name = "UnknownTypeComponentIdentity_1_2"),

  @JsonSubTypes.Type(value = ProjectVariantIndexIdentity.class, name = "ProjectComponentIdentity_1_3"),
})
@GradlePluginEventData(since = "1.0")
public interface ComponentIdentity {
}
