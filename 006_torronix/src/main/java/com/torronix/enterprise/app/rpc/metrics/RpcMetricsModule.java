/*
 * Binds RpcListener to RpcMetrics, so every injected listener records into the metric registry.
 */
package com.torronix.enterprise.app.rpc.metrics;

import com.google.inject.AbstractModule;

public final class RpcMetricsModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RpcListener.class).to(RpcMetrics.class);
    }
}
