/*
 * Registers tasks through TaskContainer.register, found by reflection, and falls back to eager
 * create when that method lookup yields null.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.reflection.ClassLoading;
import com.torronix.scan.plugin.internal.reflection.MethodInvoker;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;

public final class TaskRegistrar {

    /**
     * Reflective handle to the {@code register} method of {@link TaskContainer}, or null where it is missing.
     */
    private static final class TaskRegisterInvoker {
        /**
         * Held in a nested class so that the lookup runs only when registerTask first touches it,
         * through the JVM's lazy class initialization.
         */
        private static final MethodInvoker<Object> registerInvoker = ClassLoading.lookupMethod(
            TaskContainer.class,
            "register",
            Object.class,
            String.class,
            Class.class,
            Action.class
        );
    }

    public static <T extends Task> void registerTask(TaskContainer tasks, String name, Class<T> type, Action<? super T> conf) {
        registerTaskWith(TaskRegisterInvoker.registerInvoker, tasks, name, type, conf);
    }

    private static <T extends Task> void createTask(TaskContainer tasks, String name, Class<T> type, Action<? super T> conf) {
        tasks.create(name, type, conf);
    }

    /**
     * Takes the invoker as a parameter so the fallback branch can be driven without the real
     * lookup; a null invoker means create, which configures the task immediately.
     */
    static <T extends Task> void registerTaskWith(MethodInvoker<Object> registerInvoker, TaskContainer tasks, String name, Class<T> type, Action<? super T> conf) {
        if (registerInvoker == null) {
            createTask(tasks, name, type, conf);
        } else {
            registerInvoker.invoke(tasks, name, type, conf);
        }
    }
}
