/*
 * Immutable event for the start of a domain object collection callback, carrying a numeric id and
 * the registrant reference. Jackson builds it via the annotated constructor, and equals and
 * hashCode combine both fields. It is tagged from Gradle 5.1 and plugin 2.2 on.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;

@GradleVersion(since = "5.1")
@PluginVersion(since = "2.2")
public class DomainObjectCollectionCallbackStarted_1_0 implements EventData {
    public final long id;
    public final UserCodeApplicationRef_1_0 registrant;

    @JsonCreator
    public DomainObjectCollectionCallbackStarted_1_0(long id, UserCodeApplicationRef_1_0 registrant) {
        this.id = id;
        // Only registrant goes through checkNotNull; id has no range check, so any long, including
        // zero or a negative value, is stored.
        this.registrant = Preconditions.checkNotNull(registrant);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainObjectCollectionCallbackStarted_1_0 that = (DomainObjectCollectionCallbackStarted_1_0) o;

        if (id != that.id) return false;
        return registrant != null ? registrant.equals(that.registrant) : that.registrant == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        // Combines the folded id hash with the registrant hash using the usual multiplier of 31.
        result = 31 * result + (registrant != null ? registrant.hashCode() : 0);
        return result;
    }
}
