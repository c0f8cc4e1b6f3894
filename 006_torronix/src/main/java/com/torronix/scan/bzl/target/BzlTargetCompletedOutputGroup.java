/*
 * Names an output group and lists long values as fileSets, built by Jackson through the annotated
 * constructor. It implements no reporting interface, and two groups are equal exactly when their
 * names and lists match.
 */
package com.torronix.scan.bzl.target;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;

import java.util.List;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTargetCompletedOutputGroup {
    public final String name;
    public final List<Long> fileSets;

    @JsonCreator
    public BzlTargetCompletedOutputGroup(String name, @Inspected List<Long> fileSets) {
        // name is checked under its own label while fileSets goes through toList, and equals and
        // hashCode then use both directly.
        this.name = Preconditions2.checkNotNull(name, "name");
        this.fileSets = Preconditions2.toList(fileSets);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTargetCompletedOutputGroup that = (BzlTargetCompletedOutputGroup)o;
            if (!this.name.equals(that.name)) {
                return false;
            } else {
                // List equality is positional, so the same values in another order make the groups
                // unequal.
                return this.fileSets.equals(that.fileSets);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        // A name hash of 3 with an empty list, which hashes to 1, gives 3*31 + 1 = 94.
        result = 31 * result + this.fileSets.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlTargetCompletedOutputGroup_1_0{name='" + this.name + '\'' + ", fileSets=" + this.fileSets + '}';
    }
}
