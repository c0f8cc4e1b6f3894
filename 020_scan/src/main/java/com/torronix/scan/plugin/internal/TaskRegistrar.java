/*
 * Registers tasks through TaskContainer.register when a reflective lookup for it succeeds, and
 * otherwise through TaskContainer.create. The lookup runs once, when the holder class is first
 * loaded, and its result is reused for every later registration.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.reflect.MethodInvoker;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.tasks.TaskContainer;

/**
 * Invokes {@code TaskContainer.register} reflectively, falling back to {@code TaskContainer.create} when it is
 * unavailable.
 */
public final class TaskRegistrar {

    // Holder class so the reflective lookup only happens on first use
    private static final class RegisterHolder {
        /**
         * The signature searched for is register(String, Class, Action), with an Object return
         * type.
         */
        private static final MethodInvoker<Object> invoker = Reflect.findMethodInvoker(
                TaskContainer.class,
                "register",
                Object.class, String.class, Class.class, Action.class
        );
    }

    public static <T extends Task> void register(TaskContainer tasks, String name, Class<T> type, Action<? super T> configAction) {
        registerWith(RegisterHolder.invoker, tasks, name, type, configAction);
    }

    private static <T extends Task> void createTask(TaskContainer tasks, String name, Class<T> type, Action<? super T> configAction) {
        tasks.create(name, type, configAction);
    }

    /**
     * Package-private and taking the invoker as a parameter, so either path can be driven
     * directly. A null invoker means register was not found, and the task is created straight away
     * instead.
     */
    static <T extends Task> void registerWith(MethodInvoker<Object> invoker, TaskContainer tasks, String name, Class<T> type, Action<? super T> configAction) {
        if (invoker == null) {
            createTask(tasks, name, type, configAction);
        } else {
            invoker.invoke(
                    tasks,
                    name,
                    type,
                    configAction
            );
        }
    }

    private TaskRegistrar() {
    }

}
