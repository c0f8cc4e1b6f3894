/*
 * Immutable record of one RPC call: sent and received body sizes, elapsed time and a failure flag.
 * RpcMetrics skips any size or duration that is negative.
 */
package com.torronix.enterprise.app.rpc.metrics;

import java.time.Duration;

public final class RpcCallStats {
    public final long sentBodySize;
    public final long receivedBodySize;
    public final Duration duration;
    public final boolean failed;

    public RpcCallStats(long sentBodySize, long receivedBodySize, Duration duration, boolean failed) {
        this.sentBodySize = sentBodySize;
        this.receivedBodySize = receivedBodySize;
        this.duration = duration;
        this.failed = failed;
    }
}
