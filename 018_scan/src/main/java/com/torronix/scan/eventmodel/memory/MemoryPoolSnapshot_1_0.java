/*
 * Records one memory pool reading as a name, a heap flag and four long values: init, used,
 * committed and max. Jackson builds it, and the constructor stores every argument as given, with
 * no checks. Equality compares the five primitive fields before the name. The hash folds each long
 * into an int the same way Long.hashCode does.
 */
package com.torronix.scan.eventmodel.memory;

import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
public class MemoryPoolSnapshot_1_0  {

    public final String name;
    public final boolean heap;
    public final long init;
    public final long used;
    public final long committed;
    public final long max;

    public MemoryPoolSnapshot_1_0(
        @JsonProperty("name") String name,
        @JsonProperty("heap") boolean heap,
        @JsonProperty("init") long init,
        @JsonProperty("used") long used,
        @JsonProperty("committed") long committed,
        @JsonProperty("max") long max
    ) {
        this.name = name;
        this.heap = heap;
        this.init = init;
        this.used = used;
        this.committed = committed;
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            MemoryPoolSnapshot_1_0 that = (MemoryPoolSnapshot_1_0) o;
            // The primitive comparisons run first, so a differing number returns false before any
            // string comparison.
            if (this.heap != that.heap) {
                return false;
            } else if (this.init != that.init) {
                return false;
            } else if (this.used != that.used) {
                return false;
            } else if (this.committed != that.committed) {
                return false;
            } else if (this.max != that.max) {
                return false;
            } else {
                return this.name.equals(that.name);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + (this.heap ? 1 : 0);
        // The expression x ^ x >>> 32 parses as x ^ (x >>> 32), so the high half is folded into
        // the low half before the cast drops the top bits. For init = 4294967296 (1L << 32) this
        // gives 1, and a value of -1 gives 0.
        result = 31 * result + (int) (this.init ^ this.init >>> 32);
        result = 31 * result + (int) (this.used ^ this.used >>> 32);
        result = 31 * result + (int) (this.committed ^ this.committed >>> 32);
        result = 31 * result + (int) (this.max ^ this.max >>> 32);
        return result;
    }

    @Override
    public String toString() {
        return "MemoryPoolSnapshot_1_0{" +
            "name='" + name + '\'' +
            ", heap=" + heap +
            ", init=" + init +
            ", used=" + used +
            ", committed=" + committed +
            ", max=" + max +
            '}';
    }

}
