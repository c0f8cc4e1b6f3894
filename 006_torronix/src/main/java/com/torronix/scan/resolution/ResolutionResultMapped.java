/*
 * Result of resolving one configuration, keyed by Long ids. It holds a failure flag, the root id,
 * a required map from identity id to component id and an optional nested map of failures per
 * dependency. Jackson builds it through the annotated constructor, and instances compare by value.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.MapFormatter;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.Map;
import java.util.Objects;

@GradlePluginEventData(since = "1.3", until = "3.1")
public class ResolutionResultMapped {

  public final boolean failed;
  public final long root;
  public final Map<Long, Long> identityToComponent;

  /**
   * Nested map whose values are themselves Long-to-Long maps. It may be null, as the null-safe
   * equals and hashCode show.
   */
  @Describe("if there are no failed dependencies")
  public final Map<Long, ? extends Map<Long, Long>> dependencyToFailure;

  @JsonCreator
  public ResolutionResultMapped(boolean failed, @Inspected long root, @Inspected Map<Long, Long> identityToComponent, @Inspected @Describe Map<Long, ? extends Map<Long, Long>> dependencyToFailure) {
    this.failed = failed;
    this.root = root;
    // identityToComponent is required. dependencyToFailure has no null check, so null passes
    // straight through.
    this.identityToComponent = Preconditions2.unmodifiable(Preconditions2.checkNotNull(identityToComponent));
    this.dependencyToFailure = Preconditions2.unmodifiable(dependencyToFailure);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolutionResultMapped that = (ResolutionResultMapped) o;
    // Objects.equals treats two null failure maps as equal, and a null map as unequal to any
    // non-null map.
    return failed == that.failed
      && identityToComponent.equals(that.identityToComponent)
      && root == that.root
      && Objects.equals(dependencyToFailure, that.dependencyToFailure);
  }

  @Override
  public int hashCode() {
    // With failed true, an empty identity map, root 7 and a null failure map, the steps are 1, 31,
    // 31*31+7 = 968, then 31*968+0 = 30008.
    int result = failed ? 1 : 0;
    result = 31 * result + identityToComponent.hashCode();
    // Long.hashCode XORs the high word into the low one, so root 4294967297 (2^32+1) hashes to 0.
    result = 31 * result + Long.hashCode(root);
    result = 31 * result + (dependencyToFailure == null ? 0 : dependencyToFailure.hashCode());
    return result;
  }

  @Override
  public String toString() {
    return "ConfigurationResolutionResult_2_0{" +
      "failed=" + failed +
      ", identityToComponent=" + MapFormatter.format(identityToComponent) +
      ", root=" + root +
      ", dependencyToFailure=" + MapFormatter.format(dependencyToFailure) +
      '}';
  }
}
