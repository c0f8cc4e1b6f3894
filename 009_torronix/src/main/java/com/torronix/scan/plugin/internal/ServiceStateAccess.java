/*
 * State access backed by a plugin service reference, which resolves the build state through the
 * reference on every getBuild call.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.PluginServiceRef;

final class ServiceStateAccess implements StateAccess {

    private final PluginServiceRef serviceRef;

    ServiceStateAccess(PluginServiceRef serviceRef) {
        this.serviceRef = serviceRef;
    }

    @Override
    public BuildState getBuild() {
        return serviceRef.get().getState();
    }

}
