/*
 * Extends ComponentDependency_2_0 with a list of attempted reasons, lists of attribute and
 * capability ids, and a constraint flag. The constructor hands requested, to and attempted to the
 * parent and keeps the new fields unchecked. equals and hashCode first defer to the parent and
 * then add the four new fields, and toString prints both levels.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

import java.util.List;
import java.util.Objects;

/**
 * Dependency that holds a list of attempted reasons, plus attributes, capabilities and a
 * constraint flag. The single attemptedReason of ComponentDependency_2_0 is always null here.
 */
@PluginVersion(since = "2.4", until = "3.1")
public class ComponentDependency_2_1 extends ComponentDependency_2_0 {

    @Nullable("when the resolution succeeds or if the attempted was expected")
    public final List<Long> attemptedReasons;

    @GradleVersion(since = "5.6")
    @Nullable("For Gradle < 5.6")
    public final List<Long> attributes;

    @GradleVersion(since = "5.6")
    @Nullable("For Gradle < 5.6")
    public final List<Long> capabilities;

    public final boolean constraint;

    @JsonCreator
    public ComponentDependency_2_1(@Nullable @HashId Long requested, @Nullable @HashId Long to, @Nullable @HashId Long attempted,
                                   @Nullable @HashId List<Long> attemptedReasons, @Nullable @HashId List<Long> attributes, @Nullable @HashId List<Long> capabilities,
                                   boolean constraint) {
        // Passing null here leaves the inherited attemptedReason empty on each instance built
        // through this constructor, so attemptedReasons is the only reason data it stores.
        super(requested, to, attempted, null);
        this.attemptedReasons = attemptedReasons;
        this.attributes = attributes;
        this.capabilities = capabilities;
        this.constraint = constraint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check makes the cast below succeed and keeps a ComponentDependency_2_0 from
        // ever equalling this subtype.
        if (o == null || getClass() != o.getClass()) return false;
        // Inherited fields are checked first, so two instances with the same lists and flag but
        // different targets are still unequal.
        if (!super.equals(o)) return false;
        ComponentDependency_2_1 that = (ComponentDependency_2_1) o;
        return Objects.equals(attemptedReasons, that.attemptedReasons)
                && Objects.equals(attributes, that.attributes)
                && Objects.equals(capabilities, that.capabilities)
                && constraint == that.constraint;
    }

    @Override
    public int hashCode() {
        // Builds on the parent's hash with the multiply-by-31 scheme so fields from both levels
        // count: with a parent hash h, a lists hash k and constraint true, the result is 31 * (31
        // * h + k) + 1.
        int result = super.hashCode();
        result = 31 * result + Objects.hash(attemptedReasons, attributes, capabilities);
        result = 31 * result + (constraint ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints this class's fields before the inherited ones, including attemptedReason, which
        // this constructor passed to the parent as null.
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
