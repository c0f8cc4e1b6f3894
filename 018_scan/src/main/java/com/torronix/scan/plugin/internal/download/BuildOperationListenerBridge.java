/*
 * Holds the build operation service found by reflection, together with the listener interface that
 * its addListener and removeListener methods take.
 */
package com.torronix.scan.plugin.internal.download;

final class BuildOperationListenerBridge {
    final Object target;
    final Class<?> listenerInterface;

    BuildOperationListenerBridge(Object target, Class<?> listenerInterface) {
        this.target = target;
        this.listenerInterface = listenerInterface;
    }
}
