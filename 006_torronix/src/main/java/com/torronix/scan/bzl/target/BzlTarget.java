/*
 * Pairs a numeric target id with its label as an immutable value, created by Jackson and compared
 * on both fields.
 */
package com.torronix.scan.bzl.target;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTarget implements Reportable {
    public final long id;
    public final String label;

    /**
     * PROPERTIES mode makes Jackson bind each constructor argument to a named JSON property
     * instead of treating one input value as the whole object.
     */
    @JsonCreator(
        mode = JsonCreator.Mode.PROPERTIES
    )
    public BzlTarget(@Inspected long id, String label) {
        this.id = id;
        this.label = Preconditions2.checkNotNull(label, "label");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTarget bzlTarget = (BzlTarget)o;
            // The cheap id comparison runs first, and label is compared only when the ids match.
            if (this.id != bzlTarget.id) {
                return false;
            } else {
                return this.label.equals(bzlTarget.label);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // For id 5 and a label hash of 7, this gives 5*31 + 7 = 162.
        int result = (int)(this.id ^ this.id >>> 32);
        result = 31 * result + this.label.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlTarget_1_0{id=" + this.id + ", label='" + this.label + '\'' + '}';
    }
}
