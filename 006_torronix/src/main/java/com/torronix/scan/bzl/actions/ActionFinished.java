/*
 * Records only the id of a finished action as an immutable value built by Jackson through the
 * annotated constructor; equality and hash depend on that id alone.
 */
package com.torronix.scan.bzl.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.SchemaVersion;

import java.util.Objects;

@SchemaVersion(version = "1.0")
@ApiVersion("1.0")
public class ActionFinished implements Reportable {

    public final long id;

    @JsonCreator
    public ActionFinished(@Inspected long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ActionFinished that = (ActionFinished) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes id into a one-element array and returns 31 + Long.hashCode(id), so id
        // 5 hashes to 36.
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "BzlActionFinished_1_0{"
                + "id=" + id
                + '}';
    }
}
