/*
 * A build-start event payload with no fields; any two instances of exactly this class are equal,
 * share a hash code and print the same fixed text.
 */
package com.torronix.scan.eventmodel;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class BuildStarted_1_0 implements com.torronix.scan.eventmodel.EventData {

    public BuildStarted_1_0() {
    }


    @Override
    public boolean equals(Object obj) {
        // Only the runtime class is compared, so a subclass instance never equals this one.
        return obj != null && this.getClass() == obj.getClass();
    }


    @Override
    public int hashCode() {
        return getClass().hashCode();
    }


    @Override
    public String toString() {
        return "BuildStarted_1_0{}";
    }
}
