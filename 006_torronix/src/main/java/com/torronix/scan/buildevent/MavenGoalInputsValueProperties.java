/*
 * Immutable event record that holds a long id and a list of byte-array hashes. The list goes
 * through Preconditions2.checkNotNull and then Preconditions2.immutableList when constructed.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Arrays;
import java.util.List;

@Since(version = "3.3.1")
@EventVersion(version = "1.1")
public class MavenGoalInputsValueProperties implements Reportable {
    public final long id;

    public final List<byte[]> hashes;

    @JsonCreator
    public MavenGoalInputsValueProperties(@Inspected long id, List<byte[]> hashes) {
        this.id = id;
        this.hashes = Preconditions2.immutableList(Preconditions2.checkNotNull(hashes));
    }

    @Override
    public String toString() {
        return "MvnGoalInputsValueProperties_1_0{" +
                "id=" + id +
                ", hashes=" + Arrays.deepToString(hashes.toArray()) +
                '}';
    }
}
