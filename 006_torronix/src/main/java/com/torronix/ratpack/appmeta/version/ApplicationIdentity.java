/*
 * Carries the application's name and optional version, bound from the "/appId" config section;
 * description joins them with a space, or is just the name when version is null.
 */
package com.torronix.ratpack.appmeta.version;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.nullability.Nullable;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

@KeepName
@KeepProperties
public final class ApplicationIdentity {

    public final String name;
    @Nullable
    public final String version;
    public final String description;

    @JsonCreator
    public ApplicationIdentity(@Nullable String name, @Nullable String version) {
        // A null name falls back to a fixed default name.
        this.name = MoreObjects.firstNonNull(name, "Gradle Enterprise");
        this.version = version;
        this.description = version == null ? this.name : this.name + " " + version;
    }

}
