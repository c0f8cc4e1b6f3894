/*
 * Resolution result that uses int references: a failure flag, the root, a component list, an
 * attribute list, and a nested map of failures per dependency. The failure map must be non-null
 * here, so a result with no failures carries an empty map. equals and hashCode are built from
 * failed, root, components and dependencyToFailures. toString prints the map through
 * Utils.asStableString.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.Utils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@PluginVersion(since = "3.2")
public class ConfigurationResolutionResult_3_0 {

  public final boolean failed;

  public final int root;

  public final List<Integer> components;

  public final List<Integer> attributes;

  public final Map<Integer, Map<Integer, Integer>> dependencyToFailures;

  @JsonCreator
  public ConfigurationResolutionResult_3_0(boolean failed,
                                           int root,
                                           List<Integer> components,
                                           List<Integer> attributes,
                                           Map<Integer, Map<Integer, Integer>> dependencyToFailures) {
    this.failed = failed;
    this.root = root;
    this.components = Preconditions.checkNonNullValues(Preconditions.checkNotNull(components));
    this.attributes = Preconditions.checkNonNullValues(attributes);
    // checkNotNull runs before the element check, so a missing failure map fails at construction
    // rather than later.
    this.dependencyToFailures = Preconditions.checkNonNullValues(Preconditions.checkNotNull(dependencyToFailures));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ConfigurationResolutionResult_3_0 that = (ConfigurationResolutionResult_3_0) o;

    if (failed != that.failed) return false;
    if (!components.equals(that.components)) return false;
    if (!Objects.equals(dependencyToFailures, that.dependencyToFailures)) return false;
    return root == that.root;
  }

  @Override
  public int hashCode() {
    int result = components.hashCode();
    result = 31 * result + Objects.hashCode(dependencyToFailures);
    result = 31 * result + (failed ? 1 : 0);
    // Example: an empty component list (hash 1), an empty map (hash 0), failed false and root 3
    // give 1, then 31, 961, and finally 29791+3 = 29794.
    result = 31 * result + root;
    return result;
  }

  @Override
  public String toString() {
    return "ConfigurationResolutionResult_3_0{" +
        "components=" + components +
        ", dependencyToFailures=" + Utils.asStableString(dependencyToFailures) +
        ", failed=" + failed +
        ", root=" + root +
        '}';
  }
}
