/*
 * Carries a single id as an immutable value built by Jackson, with equality, hash and toString all
 * derived from that id.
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
public class OutputDownloadFinished implements Reportable {

    public final long id;

    @JsonCreator
    public OutputDownloadFinished(@Inspected long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OutputDownloadFinished that = (OutputDownloadFinished) o;

        // Only id is compared, so two instances with the same id act as the same key in a map or
        // set.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "BzlOutputDownloadFinished_1_0{"
                + "id=" + id
                + '}';
    }
}
