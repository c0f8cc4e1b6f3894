/*
 * One resolved component in object form. It holds a required ComponentIdentity, an optional
 * SelectionReason and a required list of Integer dependency entries. ResolutionResult holds a list
 * of these, and they compare by value.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;

@GradlePluginEventData(since = "1.0", until = "1.2")
public final class ResolvedComponent {

  public final ComponentIdentity identity;

  @Describe("if reason is EXPECTED")
  public final SelectionReason selectionReason;

  public final List<Integer> dependencies;

  @JsonCreator
  public ResolvedComponent(ComponentIdentity identity, @Describe SelectionReason selectionReason, List<Integer> dependencies) {
    // equals and hashCode call identity without a null guard, so this check must keep null out.
    this.identity = Preconditions2.checkNotNull(identity);
    // May be null; hashCode maps null to 0 and equals compares with ==.
    this.selectionReason = selectionReason;
    this.dependencies = Preconditions2.unmodifiable(Preconditions2.checkNotNull(dependencies));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ResolvedComponent that = (ResolvedComponent) o;
    if (!identity.equals(that.identity)) return false;
    // Enum constants are singletons, so reference comparison is enough here and also matches null
    // to null.
    if (selectionReason != that.selectionReason)
      return false;
    return dependencies.equals(that.dependencies);
  }

  @Override
  public int hashCode() {
    // The identity hash comes from whichever ComponentIdentity subclass Jackson created, so two
    // identities of different classes can share a hash but never compare equal.
    int result = identity.hashCode();
    result = 31 * result + (selectionReason != null ? selectionReason.hashCode() : 0);
    result = 31 * result + dependencies.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Component_1_0{" +
      "identity=" + identity +
      ", selectionReason=" + selectionReason +
      ", dependencies=" + dependencies +
      '}';
  }
}
