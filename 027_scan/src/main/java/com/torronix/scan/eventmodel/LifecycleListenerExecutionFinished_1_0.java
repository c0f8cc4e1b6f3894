/*
 * Immutable event whose equality and hash depend on its id alone.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The end of a lifecycle listener's execution, by the id of its started event.
 */
@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class LifecycleListenerExecutionFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public LifecycleListenerExecutionFinished_1_0(long id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass never equals one of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        LifecycleListenerExecutionFinished_1_0 that = (LifecycleListenerExecutionFinished_1_0) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32: id 0x100000002 gives 0x100000003, which becomes
        // 3 when cast to int.
        return (int) (id ^ (id >>> 32));
    }
}
