/*
 * Wraps another `PublishStrategy` behind a gate. The gate is asked on every `publish` call: when
 * it is enabled the delegate runs, and otherwise a SKIPPED result is returned without the spool
 * result being used.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.events.spool.SpoolResult;

public final class GatedPublisher implements PublishStrategy {

    private final PublishStrategy delegate;
    private final PublishGate gate;

    public GatedPublisher(PublishStrategy delegate, PublishGate gate) {
        this.delegate = delegate;
        this.gate = gate;
    }

    @Override
    public PublishResult publish(SpoolResult spoolResult) {
        if (gate.isEnabled()) {
            return delegate.publish(spoolResult);
        } else {
            return PublishResult.of(PublishStatus.SKIPPED);
        }
    }

}
