/*
 * Resolves, once, the reflective accessors that ListenerInvocationHandler calls on each listener
 * event, and carries the two actions that handler feeds. The descriptor accessors read a
 * download's location, content type and content length. The build operation accessors read the
 * operation's descriptor and id, and failureMethod reads the failure from an operation result.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.reflect.MethodInvoker;
import com.torronix.scan.plugin.internal.reflect.Reflect;

import java.net.URI;

import org.gradle.api.Action;

final class DownloadListenerContext {
    final Action<DownloadStartInfo> started;
    final Action<DownloadFailureInfo> finished;
    /**
     * Used to test whether an operation's descriptor is a download before any descriptor accessor
     * is applied to it.
     */
    final Class<?> downloadDescriptorClass;
    final MethodInvoker<URI> startLocation;
    final MethodInvoker<String> startContentType;
    final MethodInvoker<Long> startContentLength;
    final MethodInvoker<Object> operationDescriptorMethod;
    final MethodInvoker<Object> operationIdMethod;
    final MethodInvoker<Throwable> failureMethod;

    DownloadListenerContext(
        Class<?> downloadDetailsClass,
        Class<?> buildOperationClass,
        Class<?> buildOperationResult,
        Action<DownloadStartInfo> started,
        Action<DownloadFailureInfo> finished
    ) {
        this.started = started;
        this.finished = finished;

        this.downloadDescriptorClass = downloadDetailsClass;
        this.startLocation = Reflect.methodInvoker(downloadDetailsClass, "getLocation", URI.class);
        this.startContentType = Reflect.methodInvoker(downloadDetailsClass, "getContentType", String.class);
        // Looked up with the primitive long return type; the invoker yields the value boxed as a
        // Long.
        this.startContentLength = Reflect.methodInvoker(downloadDetailsClass, "getContentLength", long.class);
        this.operationDescriptorMethod = Reflect.methodInvoker(buildOperationClass, "getOperationDescriptor", Object.class);
        this.operationIdMethod = Reflect.methodInvoker(buildOperationClass, "getId", Object.class);
        this.failureMethod = Reflect.methodInvoker(buildOperationResult, "getFailure", Throwable.class);
    }
}
