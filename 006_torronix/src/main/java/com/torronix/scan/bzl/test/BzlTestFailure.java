/*
 * Ties a failure message to a numeric id as an immutable record, created by Jackson through the
 * annotated constructor and compared on both fields.
 */
package com.torronix.scan.bzl.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTestFailure implements Reportable {
    public final long id;
    public final String failure;

    @JsonCreator
    public BzlTestFailure(@Inspected long id, String failure) {
        this.id = id;
        // equals and hashCode call methods on failure directly, so they rely on this field being
        // non-null.
        this.failure = Preconditions2.notNull(failure);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTestFailure that = (BzlTestFailure)o;
            // Ids are compared first, and the message is only checked when they match.
            if (this.id != that.id) {
                return false;
            } else {
                return this.failure.equals(that.failure);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Id 0x100000001 folds to 0, so the final hash then equals failure.hashCode().
        int result = (int)(this.id ^ this.id >>> 32);
        result = 31 * result + this.failure.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlTestFailure_1_0{id=" + this.id + ", failure='" + this.failure + '\'' + '}';
    }
}
