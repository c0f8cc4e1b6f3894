/*
 * Detaches the proxy listener by invoking removeListener by reflection on the service, passing the
 * same proxy that was added; the method is looked up again on each run.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.plugin.internal.reflect.Reflect;

final class ListenerRemover implements Runnable {

    private BuildOperationListenerBridge bridge;
    private Object listenerHandle;

    ListenerRemover(BuildOperationListenerBridge bridge, Object listenerHandle) {
        this.bridge = bridge;
        this.listenerHandle = listenerHandle;
    }

    @Override
    public void run() {
        Reflect.methodInvoker(
            bridge.target.getClass(),
            "removeListener",
            void.class,
            bridge.listenerInterface
        ).invoke(bridge.target, this.listenerHandle);
    }
}
