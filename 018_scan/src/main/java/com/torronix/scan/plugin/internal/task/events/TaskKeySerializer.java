/*
 * Hashes a TaskKey by its path alone, through a single shared instance.
 */
package com.torronix.scan.plugin.internal.task.events;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

public final class TaskKeySerializer implements ValueHasher<TaskKey> {

    public static final ValueHasher<TaskKey> INSTANCE = new TaskKeySerializer();

    private TaskKeySerializer() {
    }

    @Override
    public void hashInto(TaskKey value, DigestSink sink) {
        // The identity number is left out, so keys differing only in it give the same digest.
        sink.putString(value.taskPath);
    }
}
