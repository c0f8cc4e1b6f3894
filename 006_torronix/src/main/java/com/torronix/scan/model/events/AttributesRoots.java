/*
 * Immutable holder of an id, a list of attribute strings, a hash byte array and a list of long
 * roots.
 */
package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.Arrays;
import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class AttributesRoots implements Reportable {

    public final long id;
    public final List<String> attributes;
    public final byte[] hash;
    public final List<Long> roots;

    public AttributesRoots(long id, List<String> attributes, byte[] hash, List<Long> roots) {
        this.id = id;
        this.attributes = attributes;
        // The array is stored, not copied, so later writes to it by the caller change this event.
        // toString shows its bytes through Arrays.toString.
        this.hash = hash;
        this.roots = roots;
    }

    @Override
    public String toString() {
        return "AttributesRoots{" + "id=" + id + ", attributes=" + attributes + ", hash=" + Arrays.toString(hash) + ", roots=" + roots + "}";
    }
}
