/*
 * Wires test capture for Gradle 2.5 up to 4.0. A test listener and a reflective task execution
 * listener proxy are added to the build and share one TestRecorderRegistry, so a recorder
 * registered before a Test task runs is found by that task's test events.
 */
package com.torronix.scan.plugin.internal.testevents;

import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import org.gradle.api.invocation.Gradle;

final class TestListenerProxyInstaller {
  static void install(EventWriter operationContext, Gradle gradle, IdMapper<TaskKey, Long> taskIds) {
    TestRecorderRegistry registry = new TestRecorderRegistry();
    gradle.addListener(new TestEventListener(operationContext, registry));
    gradle.addListener(proxyFor(registry, taskIds, gradle));
  }

  // The internal listener type is only reachable reflectively, so it is implemented by a dynamic proxy.
  private static Object proxyFor(TestRecorderRegistry registry, IdMapper<TaskKey, Long> taskIds, Gradle gradle) {
    ClassLoader classLoader = gradle.getClass().getClassLoader();
    Class<?> executionListenerType = Reflect.loadClass("org.gradle.api.execution.internal.InternalTaskExecutionListener", classLoader);
    // The proxy class is defined in a new URL class loader with no URLs whose parent is Gradle's
    // loader, so the internal interface resolves through that parent.
    return Proxy.newProxyInstance(new URLClassLoader(new URL[0], classLoader),
      new Class<?>[]{executionListenerType}, new ProxyInvocationHandler(new TaskExecutionDispatcher(taskIds, registry), classLoader));
  }

  private TestListenerProxyInstaller() {
  }

}
