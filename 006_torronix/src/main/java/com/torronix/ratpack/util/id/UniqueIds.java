package com.torronix.ratpack.util.id;

import com.torronix.ratpack.uniqueid.UniqueId;

/**
 * Factories of {@link UniqueId}s.
 */
public final class UniqueIds {

    private UniqueIds() {
    }

    /**
     * A new random id (from a fast, not a secure, random source), as for request ids.
     */
    public static UniqueId uniqueIdRandomWithSuffix() {
        return UniqueId.generate();
    }
}
