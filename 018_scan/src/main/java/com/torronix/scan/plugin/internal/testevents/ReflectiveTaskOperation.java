/*
 * Wraps an untyped task operation object with reflective accessors for its task and its id. The
 * internal operation class is loaded by name from the given class loader, so there is no
 * compile-time link to it.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.reflect.MethodInvoker;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import org.gradle.api.Task;

final class ReflectiveTaskOperation {
  private final Class<?> operationClass;
  final MethodInvoker<Task> getter;
  final MethodInvoker<Object> idGetter;
  final Object operation;
  private ClassLoader loader;

  ReflectiveTaskOperation(Object operation, ClassLoader classLoader) {
    this.loader = classLoader;
    this.operationClass = Reflect.loadClass("org.gradle.api.execution.internal.TaskOperationInternal", loader);
    this.getter = Reflect.methodInvoker(operationClass, "getTask", Task.class, new Class[0]);
    this.idGetter = Reflect.methodInvoker(operationClass, "getId", Object.class, new Class[0]);
    this.operation = operation;
  }
}
