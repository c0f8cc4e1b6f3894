/*
 * Receives the statistics of RPC calls. onSent and onReceived each get the endpoint descriptor and
 * that call's stats. NOOP discards both, for places that need a listener but record nothing.
 */
package com.torronix.enterprise.app.rpc.metrics;

import com.torronix.enterprise.app.rpc.RpcDescriptor;

public interface RpcListener {

    /**
     * A noop implementation which does nothing.
     */
    RpcListener NOOP = new RpcListener() {
        @Override
        public void onSent(RpcDescriptor<?, ?> descriptor, RpcCallStats stats) {
        }

        @Override
        public void onReceived(RpcDescriptor<?, ?> descriptor, RpcCallStats stats) {
        }
    };

    void onSent(RpcDescriptor<?, ?> descriptor, RpcCallStats stats);

    void onReceived(RpcDescriptor<?, ?> descriptor, RpcCallStats stats);
}
