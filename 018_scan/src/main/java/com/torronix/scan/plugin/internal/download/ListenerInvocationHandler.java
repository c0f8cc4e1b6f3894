/*
 * Handles every call on the proxy listener registered by BuildOperationListenerSetup, turning
 * reflected build operation events into download starts and finishes. A call named started or
 * finished with two arguments reads the operation's descriptor from the first argument. It acts
 * only when that descriptor is a download. Start info comes from the descriptor, and failure info
 * comes from the second argument, the operation result.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.reflect.ObjectMethodHandler;

import java.lang.reflect.Method;

class ListenerInvocationHandler extends ObjectMethodHandler {
    private DownloadListenerContext context;

    ListenerInvocationHandler(DownloadListenerContext context) {
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Only download operations are reported; other listener calls are ignored
        if (method.getName().equals("started") && args != null && args.length == 2) {
            // args[0] is the build operation; the context accessors pull its descriptor and its id
            // from it.
            Object operationDescriptor = this.context.operationDescriptorMethod.invoke(args[0]);
            if (operationDescriptor != null && this.context.downloadDescriptorClass.isAssignableFrom(operationDescriptor.getClass())) {
                this.context.started.execute(new DownloadStartInfo(
                    this.context.operationIdMethod.invoke(args[0]),
                    this.context.startLocation.invoke(operationDescriptor),
                    this.context.startContentType.invoke(operationDescriptor),
                    this.context.startContentLength.invoke(operationDescriptor)
                ));
            }
        } else if (method.getName().equals("finished") && args != null && args.length == 2) {
            Object operationDescriptor = this.context.operationDescriptorMethod.invoke(args[0]);
            if (operationDescriptor != null && this.context.downloadDescriptorClass.isAssignableFrom(operationDescriptor.getClass())) {
                this.context.finished.execute(new DownloadFailureInfo(
                    this.context.operationIdMethod.invoke(args[0]),
                    this.context.failureMethod.invoke(args[1])
                ));
            }
        } else {
            // Any other method, including started or finished called with a different number of
            // arguments, goes to the inherited handler.
            return handleObjectMethod(proxy, method, args);
        }
        return null;
    }
}
