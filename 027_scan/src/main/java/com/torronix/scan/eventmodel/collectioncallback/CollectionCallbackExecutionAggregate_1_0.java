/*
 * Immutable record of one aggregated collection-callback execution: a duration plus two integer
 * references. Each reference is stored only when it differs from the one in the execution just
 * before it.
 */
package com.torronix.scan.eventmodel.collectioncallback;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;

@PluginVersion(since = "2.2")
public class CollectionCallbackExecutionAggregate_1_0 {

    /**
     * A reader that walks executions in order must carry the previous value forward when this is
     * null. Reordering a sequence would therefore change what each null stands for.
     */
    @Nullable("when the same as the immediately preceding execution's during")
    public final Integer during;

    @Nullable("when the same as the immediately preceding execution's owner")
    public final Integer owner;

    public final long duration;

    @JsonCreator
    public CollectionCallbackExecutionAggregate_1_0(
            @Nullable Integer during,
            @Nullable Integer owner,
            long duration
    ) {
        this.during = during;
        this.owner = owner;
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "CollectionCallbackExecutionAggregate_1_0{" +
                "during=" + during +
                ", owner=" + owner +
                ", duration=" + duration +
                '}';
    }
}
