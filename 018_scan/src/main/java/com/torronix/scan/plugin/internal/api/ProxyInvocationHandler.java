/*
 * Invocation handler behind the extension proxy. For methods declared on BuildScanExtension or any
 * subtype, it checks the owner's finished flag and, once that flag is set, warns and returns null
 * instead of calling through. Other calls, such as Object methods, pass straight through.
 * Forwarding looks up a method with the same name, return type and parameter types on the wrapped
 * extension's class and invokes it.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.ScanLogger;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ProxyInvocationHandler implements InvocationHandler {

    private ScanLogger logger;
    private BuildScanExtensionInternal extension;
    private BuildScanExtensionProxy proxyOwner;

    ProxyInvocationHandler(BuildScanExtensionProxy owner, ScanLogger logger, BuildScanExtensionInternal extension) {
        this.proxyOwner = owner;
        this.logger = logger;
        this.extension = extension;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods declared on BuildScanExtensionInternal, such as setPublishKey, also pass this
        // check and are blocked after the build finishes.
        if (BuildScanExtension.class.isAssignableFrom(method.getDeclaringClass())) {
            if (proxyOwner.finished) {
                logger.warn("\nbuildScan." + method.getName() + "() called after the build has finished.\n" +
                    "The buildScan extension cannot be used after the build has finished.\n" +
                    "This method call will be ignored.");
                return null;
            }
        }

        try {
            return invokeTarget(extension, method, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception, so callers see what the extension threw rather
            // than the reflection wrapper.
            throw e.getCause();
        }
    }

    private static Object invokeTarget(BuildScanExtensionInternal target, Method method, Object[] args) throws Throwable {
        return Reflect.methodInvoker(target.getClass(), method.getName(), method.getReturnType(), method.getParameterTypes()).invoke(target, args);
    }

}
