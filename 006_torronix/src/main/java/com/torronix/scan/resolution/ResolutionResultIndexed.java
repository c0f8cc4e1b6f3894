/*
 * Result of resolving one configuration in indexed form. It holds a failure flag, an int root and
 * Integer lists for components and attributes, plus a map from each dependency to an inner
 * Integer-to-Integer map. components and the outer map are required; attributes may be null.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.MapFormatter;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@GradlePluginEventData(since = "3.2")
public class ResolutionResultIndexed {

  /**
   * The flag reports failure, whereas the older ResolutionResult reports success.
   */
  public final boolean failed;
  public final int root;
  public final List<Integer> components;
  public final List<Integer> attributes;
  public final Map<Integer, Map<Integer, Integer>> dependencyToFailures;

  @JsonCreator
  public ResolutionResultIndexed(boolean failed, int root, List<Integer> components, List<Integer> attributes, Map<Integer, Map<Integer, Integer>> dependencyToFailures) {
    this.failed = failed;
    this.root = root;
    this.components = Preconditions2.unmodifiable(Preconditions2.checkNotNull(components));
    // Unlike its neighbours, attributes is not checked for null.
    this.attributes = Preconditions2.unmodifiable(attributes);
    this.dependencyToFailures = Preconditions2.unmodifiable(Preconditions2.checkNotNull(dependencyToFailures));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolutionResultIndexed that = (ResolutionResultIndexed) o;
    // Comparisons run from the boolean to the lists and the map, with the int root last.
    if (failed != that.failed) return false;
    if (!components.equals(that.components)) return false;
    if (!Objects.equals(dependencyToFailures, that.dependencyToFailures)) return false;
    return root == that.root;
  }

  @Override
  public int hashCode() {
    // Empty components hash to 1 and an empty map to 0. With failed false and root 2, the steps
    // are 1, 31, 961, then 31*961+2 = 29793.
    int result = components.hashCode();
    result = 31 * result + Objects.hashCode(dependencyToFailures);
    result = 31 * result + (failed ? 1 : 0);
    result = 31 * result + root;
    return result;
  }

  @Override
  public String toString() {
    // The nested map goes through MapFormatter instead of being concatenated directly.
    return "ConfigurationResolutionResult_3_0{" +
      "components=" + components +
      ", dependencyToFailures=" + MapFormatter.format(dependencyToFailures) +
      ", failed=" + failed +
      ", root=" + root +
      '}';
  }
}
