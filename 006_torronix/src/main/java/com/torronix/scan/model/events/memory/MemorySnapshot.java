package com.torronix.scan.model.events.memory;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class MemorySnapshot implements Reportable {

    public final String name;
    public final boolean heap;
    public final long init;
    public final long used;
    public final long committed;
    public final long max;

    public MemorySnapshot(String name, boolean heap, long init, long used, long committed, long max) {
        this.name = name;
        this.heap = heap;
        this.init = init;
        this.used = used;
        this.committed = committed;
        this.max = max;
    }

    @Override
    public String toString() {
        return "MemorySnapshot{" + "name=" + name + ", heap=" + heap + ", init=" + init + ", used=" + used + ", committed=" + committed + ", max=" + max + "}";
    }
}
