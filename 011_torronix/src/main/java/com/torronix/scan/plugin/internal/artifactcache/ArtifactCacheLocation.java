/*
 * Immutable value pairing a location name with a URL. Equality, hashCode and the data written to a
 * HashSpec all use both fields.
 */
package com.torronix.scan.plugin.internal.artifactcache;

import com.torronix.scan.plugin.internal.common.HashSpec;
import com.torronix.scan.plugin.internal.common.Hashable;

import java.util.Objects;

/**
 * Name and URL of an Artifact Cache location.
 */
public final class ArtifactCacheLocation implements Hashable {

    private final String locationName;
    private final String url;

    public ArtifactCacheLocation(String locationName, String url) {
        this.locationName = locationName;
        this.url = url;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeTo(HashSpec spec) {
        // The two strings are written in a fixed order, name first and then URL. The same pair
        // therefore feeds the same sequence into the spec, and swapping the two values changes the
        // hash.
        spec.putString(locationName);
        spec.putString(url);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArtifactCacheLocation that = (ArtifactCacheLocation) o;
        return locationName.equals(that.locationName) && url.equals(that.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal locations get equal hash
        // codes.
        return Objects.hash(locationName, url);
    }

    @Override
    public String toString() {
        return "ArtifactCacheLocation{" +
            "locationName='" + locationName + '\'' +
            ", url='" + url + '\'' +
            '}';
    }

}
