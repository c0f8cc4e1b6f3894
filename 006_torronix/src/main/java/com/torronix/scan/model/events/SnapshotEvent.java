package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.Arrays;
import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class SnapshotEvent implements Reportable {

    public final long id;
    public final String normalization;
    public final byte[] hash;
    public final List<Long> roots;

    public SnapshotEvent(long id, String normalization, byte[] hash, List<Long> roots) {
        this.id = id;
        this.normalization = normalization;
        this.hash = hash;
        this.roots = roots;
    }

    @Override
    public String toString() {
        return "SnapshotEvent{" + "id=" + id + ", normalization=" + normalization + ", hash=" + Arrays.toString(hash) + ", roots=" + roots + "}";
    }
}
