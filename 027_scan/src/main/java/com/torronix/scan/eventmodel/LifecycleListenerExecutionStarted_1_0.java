/*
 * Immutable event recording that a lifecycle listener began executing, with a long id, the
 * registrant that applied it and its registration point. Jackson builds it through the annotated
 * constructor. equals and hashCode compare all three fields, and toString prints them. The plugin
 * annotation marks it from plugin version 1.16 onward.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;

@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class LifecycleListenerExecutionStarted_1_0 implements EventData {

    public final long id;

    public final UserCodeApplicationRef_1_0 registrant;

    public final String registrationPoint;

    @JsonCreator
    public LifecycleListenerExecutionStarted_1_0(long id, UserCodeApplicationRef_1_0 registrant, String registrationPoint) {
        this.id = id;
        // registrant and registrationPoint go through Preconditions.checkNotNull because equals
        // and hashCode call methods on them with no null guards.
        this.registrant = Preconditions.checkNotNull(registrant);
        this.registrationPoint = Preconditions.checkNotNull(registrationPoint);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LifecycleListenerExecutionStarted_1_0 that = (LifecycleListenerExecutionStarted_1_0) o;

        if (id != that.id) return false;
        if (!registrant.equals(that.registrant)) return false;
        return registrationPoint.equals(that.registrationPoint);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int: for id = 4294967297 (2^32 + 1), id >>> 32 is 1, the XOR
        // gives 2^32, and the cast leaves 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + registrant.hashCode();
        result = 31 * result + registrationPoint.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LifecycleListenerExecutionStarted_1_0");
        sb.append("{id=").append(id);
        sb.append(", registrant=").append(registrant);
        sb.append(", registrationPoint='").append(registrationPoint).append('\'');
        sb.append('}');
        return sb.toString();
    }
    
}
