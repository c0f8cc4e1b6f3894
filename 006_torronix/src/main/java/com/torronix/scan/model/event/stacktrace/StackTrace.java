/*
 * Immutable stack trace holding a list of Long frame values, wrapped with notNull and
 * unmodifiableList at construction. Equality and hashing delegate wholly to that list.
 */
package com.torronix.scan.model.event.stacktrace;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.buildevent.MavenExtensionEventData;

import java.util.List;

import static com.torronix.enterprise.util.Preconditions2.notNull;
import static com.torronix.enterprise.util.Preconditions2.unmodifiableList;

@MavenExtensionEventData(version = "1.0")
public class StackTrace {

    public final List<Long> stackFrames;

    @JsonCreator
    public StackTrace(@Inspected List<Long> stackFrames) {
        this.stackFrames = unmodifiableList(notNull(stackFrames));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StackTrace that = (StackTrace) o;
        // List equality is order-sensitive, so frames [1, 2] and [2, 1] are different traces even
        // though they hold the same values.
        return stackFrames.equals(that.stackFrames);
    }

    @Override
    public int hashCode() {
        return stackFrames.hashCode();
    }

    @Override
    public String toString() {
        return "MvnStackTrace_1_0{" +
            "stackFrames=" + stackFrames +
            '}';
    }
}
