/*
 * Immutable event describing a repository by id, type and name, plus a map of properties whose
 * values may be of any type.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Map;

@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class Repository_1_0 implements EventData {
    public final long id;
    public final String type;
    public final String name;
    public final Map<String, ?> properties;

    /**
     * type and name go through Preconditions.checkNotNull. properties goes through checkNotNull
     * and then checkNonNullValues, and the field stores what that last call returns.
     */
    @JsonCreator
    public Repository_1_0(@HashId long id, String type, String name, Map<String, ?> properties) {
        this.id = id;
        this.type = Preconditions.checkNotNull(type);
        this.name = Preconditions.checkNotNull(name);
        this.properties = Preconditions.checkNonNullValues(Preconditions.checkNotNull(properties));
    }

    /**
     * properties is printed through Utils.asStableString rather than the map's own toString.
     */
    @Override
    public String toString() {
        return "Repository_1_0{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", properties=" + Utils.asStableString(properties) +
                '}';
    }
}
