/*
 * Immutable event data saying that a test or test suite has started, built by Jackson through the
 * annotated constructor. Each event carries its task, its own id and an optional parent id, so it
 * can point at an enclosing event. Name is required, while parent and className may be null.
 * equals, hashCode and toString cover all six fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.5")
@PluginVersion(since = "1.0")
public class TestStarted_1_0 implements EventData {

    public final long task;
    public final long id;
    @Nullable("for top-level element")
    public final Long parent;
    public final String name;
    @Nullable("for some test descriptors, such as test workers")
    public final String className;
    public final boolean suite;

    @JsonCreator
    public TestStarted_1_0(long task, long id, @Nullable Long parent, String name, @Nullable String className, boolean suite) {
        this.task = task;
        this.id = id;
        this.parent = parent;
        // name is the only field passed through checkNotNull. equals and hashCode call name's
        // methods with no null test, so they rely on it.
        this.name = checkNotNull(name);
        this.className = className;
        this.suite = suite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to this class.
        if (o == null || getClass() != o.getClass()) return false;

        TestStarted_1_0 that = (TestStarted_1_0) o;

        return task == that.task
            && id == that.id
            && suite == that.suite
            && (parent != null ? parent.equals(that.parent) : that.parent == null)
            && name.equals(that.name)
            && (className != null ? className.equals(that.className) : that.className == null);
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its high and low 32 bits; for example, task
        // 0x1_0000_0002 gives 1 ^ 2 = 3. Fields are then combined with multiplier 31, and a null
        // nullable field adds 0.
        int result = (int) (task ^ (task >>> 32));
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        result = 31 * result + name.hashCode();
        result = 31 * result + (className != null ? className.hashCode() : 0);
        result = 31 * result + (suite ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TestStarted_1_0{" +
            "task=" + task +
            ", id=" + id +
            ", parent=" + parent +
            ", name='" + name + '\'' +
            ", className='" + className + '\'' +
            ", suite=" + suite +
            '}';
    }

}
