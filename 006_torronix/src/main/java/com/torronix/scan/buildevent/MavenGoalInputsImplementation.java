/*
 * Immutable event record that pairs a long id with a byte-array hash. Jackson builds it through
 * the @JsonCreator constructor, and toString renders the array contents for readable logs.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;

@Since(version = "3.3.1")
@EventVersion(version = "1.1")
public class MavenGoalInputsImplementation implements Reportable {
    public final long id;

    @Describe(value = "when the hash could not be determined")
    public final byte[] classLoaderHash;

    @JsonCreator
    public MavenGoalInputsImplementation(@Inspected long id, @Describe byte[] classLoaderHash) {
        this.id = id;
        // This keeps the caller's array reference, not a copy, and does no null check.
        // Arrays.toString prints a null array as "null".
        this.classLoaderHash = classLoaderHash;
    }

    @Override
    public String toString() {
        return "MvnGoalInputsImplementation_1_0{" +
                "id=" + id +
                ", classLoaderHash=" + Arrays.toString(classLoaderHash) +
                '}';
    }
}
