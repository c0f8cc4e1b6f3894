/*
 * Describes a component identity by a display name and a class name. Both are required, and
 * together they decide equality and the hash; no superclass state takes part.
 */
package com.torronix.scan.eventmodel.dependencies;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

@PluginVersion(since = "1.0", until = "2.3")
public class UnknownTypeComponentIdentity_1_0 implements ComponentIdentity {

    /**
     * A display name for the component.
     */
    public final String displayName;

    /**
     * The class name of this component identity.
     */
    public final String className;

    @JsonCreator
    public UnknownTypeComponentIdentity_1_0(String displayName, String className) {
        this.displayName = Preconditions.checkNotNull(displayName);
        this.className = Preconditions.checkNotNull(className);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This is an exact class match, not instanceof, so an instance of any subclass is never
        // equal to one of this class.
        if (o == null || getClass() != o.getClass()) return false;

        UnknownTypeComponentIdentity_1_0 that = (UnknownTypeComponentIdentity_1_0) o;

        return className.equals(that.className) && displayName.equals(that.displayName);
    }

    @Override
    public int hashCode() {
        // The hash is 31 * className hash + displayName hash, folding the fields in the same order
        // that equals tests them.
        int result = className.hashCode();
        result = 31 * result + displayName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "UnknownTypeComponentIdentity_1_0{" +
            "displayName=" + displayName +
            ", className=" + className +
            '}';
    }
}
