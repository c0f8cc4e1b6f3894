/*
 * Event payload, tagged as version 1.0, that records an abort by its owning TypedId, an integer
 * reason and a description. Jackson builds it through the JsonCreator constructor. Equality,
 * hashing and toString cover all three fields.
 */
package com.torronix.scan.model.aborted;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.bazel.ApiVersion;
import com.torronix.scan.model.bazel.BazelEventData;

import java.util.Objects;

@ApiVersion(value = "1.0")
@BazelEventData(value = "1.0")
public class BzlAborted implements Reportable {

    @Describe
    public final TypedId owner;

    public final int reason;

    @Describe
    public final String description;

    @JsonCreator
    public BzlAborted(@Describe TypedId owner, int reason, @Describe String description) {
        this.owner = owner;
        // Reason and description pass through Preconditions2 checks before being stored; owner is
        // stored as given.
        this.reason = Preconditions2.checkInt(reason, "reason");
        this.description = Preconditions2.checkString(description, "description");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BzlAborted that = (BzlAborted) o;

        if (reason != that.reason) {
            return false;
        }

        // Objects.equals here and the null guards in hashCode let owner or description be null
        // while equal objects still share a hash.
        if (!Objects.equals(owner, that.owner)) {
            return false;
        }

        return Objects.equals(description, that.description);

    }

    @Override
    public int hashCode() {
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + reason;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BzlAborted_1_0{" +
            "owner=" + owner +
            ", reason=" + reason +
            ", description='" + description + '\'' +
            '}';
    }

}
