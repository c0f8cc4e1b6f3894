/*
 * Immutable event for the end of a domain object collection callback, identified only by a numeric
 * id. It is tagged from Gradle 5.1 and plugin 2.2 on.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "5.1")
@PluginVersion(since = "2.2")
public class DomainObjectCollectionCallbackFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public DomainObjectCollectionCallbackFinished_1_0(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainObjectCollectionCallbackFinished_1_0 that = (DomainObjectCollectionCallbackFinished_1_0) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits, so ids 1 and 1L<<32 both hash to 1 while staying unequal.
        return (int) (id ^ (id >>> 32));
    }
}
