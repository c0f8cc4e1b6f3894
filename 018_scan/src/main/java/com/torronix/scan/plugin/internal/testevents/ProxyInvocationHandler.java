/*
 * Answers calls on the dynamic task execution listener proxy by turning the two-argument
 * beforeExecute and afterExecute callbacks into TaskExecutionDispatcher calls; every other method
 * goes to ObjectMethodHandler.
 */
package com.torronix.scan.plugin.internal.testevents;

import java.lang.reflect.Method;

import com.torronix.scan.plugin.internal.reflect.ObjectMethodHandler;

final class ProxyInvocationHandler extends ObjectMethodHandler {
  private ClassLoader classLoader;
  private TaskExecutionDispatcher dispatcher;

  ProxyInvocationHandler(TaskExecutionDispatcher dispatcher, ClassLoader classLoader) {
    this.dispatcher = dispatcher;
    this.classLoader = classLoader;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    // Matching is by method name and argument count only. The first argument is the task
    // operation, and null is returned because these callbacks return nothing.
    if (method.getName().equals("beforeExecute") && args != null && args.length == 2) {
      dispatcher.beforeExecute(new ReflectiveTaskOperation(args[0], classLoader));
      return null;
    }
    if (method.getName().equals("afterExecute") && args != null && args.length == 2) {
      dispatcher.afterExecute(new ReflectiveTaskOperation(args[0], classLoader));
      return null;
    }
    return handleObjectMethod(proxy, method, args);
  }
}
