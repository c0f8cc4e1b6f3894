/*
 * Placeholder supplier handed out before the real plugin service exists; MultiWiring fills it in
 * later through setDelegate.
 */
package com.torronix.scan.plugin.internal.composite;

import com.torronix.scan.plugin.internal.service.PluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceSupplier;

final class LazyServiceRef implements PluginServiceSupplier {

    private PluginServiceSupplier delegate;

    @Override
    public PluginService get() {
        // Calling get before setDelegate fails fast; callers can check isAvailable first to avoid
        // this.
        if (delegate == null) {
            throw new IllegalStateException("plugin service ref not yet initialized");
        }
        return delegate.get();
    }

    @Override
    public boolean isAvailable() {
        return delegate != null;
    }

    void setDelegate(PluginServiceSupplier delegate) {
        this.delegate = delegate;
    }

}
