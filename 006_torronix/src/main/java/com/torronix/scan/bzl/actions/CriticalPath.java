/*
 * Wraps an ordered list of action ids, held in a final field, as a value built by Jackson. It
 * compares and hashes by the list's contents.
 */
package com.torronix.scan.bzl.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;

import java.util.List;
import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class CriticalPath implements Reportable {

    public final List<Long> actions;

    /**
     * Create critical path.
     *
     * @param actions - list of ids
     */
    @JsonCreator
    public CriticalPath(@Inspected List<Long> actions) {
        // Routed through Preconditions2.checkNotNull because equals calls actions.equals and
        // hashCode hashes the list without a null test of their own.
        this.actions = Preconditions2.checkNotNull(actions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CriticalPath that = (CriticalPath) o;

        // List equality is order-sensitive, so [1, 2] and [2, 1] count as different critical
        // paths.
        return actions.equals(that.actions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(actions);
    }

    @Override
    public String toString() {
        return "BzlCriticalPath_1_0{"
                + "actions=" + actions
                + '}';
    }
}
