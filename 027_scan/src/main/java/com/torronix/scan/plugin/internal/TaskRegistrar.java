/*
 * Registers tasks through TaskContainer.register, invoked reflectively, when an invoker for it is
 * available. Otherwise it creates them directly with TaskContainer.create.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.reflect.ReflectiveInvoker;
import com.torronix.scan.plugin.internal.reflect.ReflectiveMethods;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;

public final class TaskRegistrar {

    /**
     * Holder class: the register method lookup runs only when registerTask first touches this
     * class, through Java's lazy class initialisation.
     */
    private static final class ReflectiveTaskRegister {
        private static final ReflectiveInvoker<Object> registerMethod = ReflectiveMethods.findMethod(
            TaskContainer.class, "register", Object.class, String.class, Class.class, Action.class
        );
    }

    public static <T extends Task> void registerTask(TaskContainer tasks, String name, Class<T> type, Action<? super T> configurationAction) {
        registerTaskReflectively(ReflectiveTaskRegister.registerMethod, tasks, name, type, configurationAction);
    }

    private static <T extends Task> void createTask(TaskContainer tasks, String name, Class<T> type, Action<? super T> configurationAction) {
        tasks.create(name, type, configurationAction);
    }

    /**
     * Package-private and taking the invoker as an argument, so callers in the package can drive
     * either path with an invoker of their choice.
     */
    static <T extends Task> void registerTaskReflectively(ReflectiveInvoker<Object> registerMethod, TaskContainer tasks, String name, Class<T> type, Action<? super T> configurationAction) {
        // A null invoker falls back to create, which builds and configures the task at once
        // instead of deferring it.
        if (registerMethod == null) {
            createTask(tasks, name, type, configurationAction);
        } else {
            registerMethod.invoke(tasks, name, type, configurationAction);
        }
    }

    private TaskRegistrar() {
    }
}
