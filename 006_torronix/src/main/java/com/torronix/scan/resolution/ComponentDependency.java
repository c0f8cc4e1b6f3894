/*
 * Models one dependency edge of a resolution result as numeric ids. The requested, to and
 * attempted ids go to the Dependency parent. The attempted reasons, attributes and capabilities
 * lists and the constraint flag are kept here. Jackson builds instances through the annotated
 * constructor, and equals and hashCode compare them by value; both accept null lists.
 */
package com.torronix.scan.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.event.GradleEventData;
import com.torronix.scan.model.gradle.GradlePluginEventData;

import java.util.List;

@GradlePluginEventData(since = "2.4", until = "3.1")
public class ComponentDependency extends Dependency {

  @Describe("when the resolution succeeds or if the attempted was expected")
  public final List<Long> attemptedReasons;

  @GradleEventData(version = "5.6")
  @Describe("For Gradle < 5.6")
  public final List<Long> attributes;

  @GradleEventData(version = "5.6")
  @Describe("For Gradle < 5.6")
  public final List<Long> capabilities;

  public final boolean constraint;

  @JsonCreator
  public ComponentDependency(@Describe @Inspected Long requested, @Describe @Inspected Long to, @Describe @Inspected Long attempted,
                             @Describe @Inspected List<Long> attemptedReasons, @Describe @Inspected List<Long> attributes, @Describe @Inspected List<Long> capabilities,
                             boolean constraint) {
    // The fourth parent argument is always null here. Reasons for this type travel in
    // attemptedReasons instead, and toString still prints whatever the parent keeps as
    // attemptedReason.
    super(requested, to, attempted, null);
    this.attemptedReasons = Preconditions2.unmodifiable(attemptedReasons);
    this.attributes = Preconditions2.unmodifiable(attributes);
    this.capabilities = Preconditions2.unmodifiable(capabilities);
    this.constraint = constraint;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // The exact class must match, so this never equals a plain Dependency or a subclass that has
    // the same ids.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    ComponentDependency that = (ComponentDependency) o;
    // Each list is a nullable value: a null list matches only null, and a non-null list matches an
    // equal list.
    if (attemptedReasons != null ? !attemptedReasons.equals(that.attemptedReasons) : that.attemptedReasons != null) return false;
    if (attributes != null ? !attributes.equals(that.attributes) : that.attributes != null) return false;
    if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null) return false;
    return constraint == that.constraint;
  }

  @Override
  public int hashCode() {
    // Folds the parent hash with the same fields equals checks, in the same order. For example,
    // parent hash 2 with all lists null and constraint true gives 62, then 1922, then 59582, then
    // 31*59582+1 = 1847043.
    int result = super.hashCode();
    result = 31 * result + (attemptedReasons != null ? attemptedReasons.hashCode() : 0);
    result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
    result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
    result = 31 * result + (constraint ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Fields declared here are printed first, followed by the inherited ones.
    return "ComponentDependency_2_1{" +
      "attemptedReasons=" + attemptedReasons +
      ", attributes=" + attributes +
      ", capabilities=" + capabilities +
      ", constraint=" + constraint +
      ", requested=" + requested +
      ", to=" + to +
      ", attempted=" + attempted +
      ", attemptedReason=" + attemptedReason +
      '}';
  }
}
