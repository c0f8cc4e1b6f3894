/*
 * Identifies a task by its path plus an identity number, so two task objects with the same path
 * give different keys. equals and hashCode compare both parts.
 */
package com.torronix.scan.plugin.internal.task.events;

import org.gradle.api.Task;

public final class TaskKey {

    final String taskPath;

    private final long identityHash;

    private TaskKey(String taskPath, long identityHash) {
        this.taskPath = taskPath;
        this.identityHash = identityHash;
    }

    public static TaskKey of(String taskPath, long identityHash) {
        return new TaskKey(taskPath, identityHash);
    }

    public static TaskKey fromTask(Task task) {
        return new TaskKey(task.getPath(), System.identityHashCode(task));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskKey taskKey = (TaskKey) o;

        return identityHash == taskKey.identityHash && taskPath.equals(taskKey.taskPath);
    }

    @Override
    public int hashCode() {
        int result = taskPath.hashCode();
        // Folds the 64-bit number into 32 bits by XOR of its halves; for example, 0x100000001 XOR
        // 0x1 is 0x100000000, which casts to 0.
        result = 31 * result + (int) (identityHash ^ (identityHash >>> 32));
        return result;
    }
}
