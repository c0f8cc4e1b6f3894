/*
 * Value object pairing an int identity with a list of Integer dependencies, wrapped through
 * notNull and unmodifiableList when built. equals and hashCode both cover the two fields, so two
 * instances match only with the same identity and the same dependency sequence.
 */
package com.torronix.scan.maven.resolution;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.List;

import static com.torronix.enterprise.util.Preconditions2.notNull;
import static com.torronix.enterprise.util.Preconditions2.unmodifiableList;

@MavenExtensionEventData(version = "1.4")
public class Component {

    public final int identity;

    public final List<Integer> dependencies;

    @JsonCreator
    public Component(int identity, List<Integer> dependencies) {
        this.identity = identity;
        this.dependencies = unmodifiableList(notNull(dependencies));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Component that = (Component) o;

        if (identity != that.identity) return false;
        // Calls dependencies.equals directly, relying on the field being non-null; List equality
        // is order-sensitive, so [1, 2] and [2, 1] differ.
        return dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the value itself, so identity 2 with dependencies [5] gives
        // 31*2 + 36 = 98, where 36 is the list hash 31*1 + 5.
        int result = Integer.hashCode(identity);
        result = 31 * result + dependencies.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MvnComponent_1_0{" +
            "identity=" + identity +
            ", dependencies=" + dependencies +
            '}';
    }
}
