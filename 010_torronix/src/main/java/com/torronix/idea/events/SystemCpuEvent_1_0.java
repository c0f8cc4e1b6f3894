/*
 * Event holding a single system CPU load value, bound from JSON through the annotated constructor,
 * with value equality on that field and a toString for logging.
 */
package com.torronix.idea.events;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.eventmodel.gradle.PluginVersion;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

@Keep
@PluginVersion(since = "4.1")
public class SystemCpuEvent_1_0 implements IdeaEvent {

    public final int load;

    @JsonCreator
        public SystemCpuEvent_1_0(int load) {
        this.load = load;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SystemCpuEvent_1_0 that = (SystemCpuEvent_1_0) o;
        // Two events are equal exactly when their load values match; for example, two separate
        // instances with load 40 are equal.
        return this.load == that.load;
    }

    @Override
    public int hashCode() {
        return Objects.hash(load);
    }

    @Override
    public String toString() {
        return "SystemCpuEvent_1_0{" +
            "load=" + load +
            '}';
    }
}
