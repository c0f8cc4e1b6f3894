/*
 * Event that describes a file input property by id, optional normalization, hash bytes and a list
 * of root ids. It is built through the @JsonCreator constructor and extended by BuildAgentInfo,
 * which passes a null normalization.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;
import java.util.List;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.1", until = "1.11.1")
public class MvnGoalInputsFileProperty implements Reportable {
    public final long id;
    @Describe("when using Gradle Enterprise Maven extension 1.12+")
    public final String normalization;
    public final byte[] hash;
    public final List<Long> roots;

    @JsonCreator
    public MvnGoalInputsFileProperty(@Inspected long id, @Describe String normalization, byte[] hash, @Inspected List<Long> roots) {
        this.id = id;
        // Normalization is stored without a check, so it may be null.
        this.normalization = normalization;
        // Hash must be non-null, and the array is kept without a copy.
        this.hash = Preconditions2.checkNotNull(hash);
        // Roots are null-checked first and then wrapped by Preconditions2.unmodifiableList, so a
        // null list is rejected before the wrap.
        this.roots = Preconditions2.unmodifiableList(Preconditions2.checkNotNull(roots));
    }

    @Override
    public String toString() {
        // Arrays.toString prints the hash bytes, and the quoted normalization prints as 'null'
        // when it is absent.
        return "MvnGoalInputsFileProperty_1_0{" +
            "id=" + id +
            ", normalization='" + normalization + '\'' +
            ", hash=" + Arrays.toString(hash) +
            ", roots=" + roots +
            '}';
    }
}
