/*
 * Resolved component keyed by ids. It holds a long identity id, an optional Integer selection
 * reason and a required list of Long dependency ids, and compares them by value. Unlike
 * ResolvedComponent, it refers to its identity by number rather than by object.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;

@GradlePluginEventData(since = "1.3", until = "1.15")
public class ResolvedComponentId {

  public final long identity;

  @Describe(value = "if reason is EXPECTED or in Build Scan plugin 2.4+")
  public final Integer selectionReason;

  public final List<Long> dependencies;

  @JsonCreator
  public ResolvedComponentId(@Inspected long identity, @Describe Integer selectionReason, @Inspected List<Long> dependencies) {
    this.identity = identity;
    this.selectionReason = selectionReason;
    // dependencies is checked for null; selectionReason is stored as given and may be null.
    this.dependencies = Preconditions2.unmodifiable(Preconditions2.checkNotNull(dependencies));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolvedComponentId that = (ResolvedComponentId) o;
    if (identity != that.identity) return false;
    // A null reason matches only null, and a non-null reason compares by value, so reason 0 and a
    // missing reason stay distinct.
    if (selectionReason != null ? !selectionReason.equals(that.selectionReason) : that.selectionReason != null)
      return false;
    return dependencies.equals(that.dependencies);
  }

  @Override
  public int hashCode() {
    // For example, identity 3, a null reason and an empty list give 3, then 93, then 31*93+1 =
    // 2884.
    int result = Long.hashCode(identity);
    result = 31 * result + (selectionReason != null ? selectionReason.hashCode() : 0);
    result = 31 * result + dependencies.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Component_2_0{" +
      "identity=" + identity +
      ", selectionReason=" + selectionReason +
      ", dependencies=" + dependencies +
      '}';
  }
}
