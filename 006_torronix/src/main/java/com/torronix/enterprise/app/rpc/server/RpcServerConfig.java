/*
 * Declares the tunable defaults of the RPC server: event stream batching and heartbeat, and the
 * error-log throttle.
 */
package com.torronix.enterprise.app.rpc.server;

import com.torronix.enterprise.config.Config;
import com.torronix.enterprise.config.ConfigCustomizer;
import com.torronix.enterprise.config.ConfigDefinition;
import com.torronix.obfuscation.Keep;

import java.time.Duration;

@ConfigDefinition
@Keep
public interface RpcServerConfig extends Config<RpcServerConfig, RpcServerConfigImpl, RpcServerConfigImpl.Builder> {

    /**
     * This, eventStreamBufferEvents and eventStreamBufferBytes are the event count, byte count and
     * time window of event stream buffering. 56 * 1024 = 57,344 bytes.
     */
    default Duration eventStreamBufferWindow() {
        return Duration.ofMillis(500);
    }

    default int eventStreamBufferEvents() {
        return 512;
    }

    default int eventStreamBufferBytes() {
        return 56 * 1024;
    }

    /**
     * Minimum quiet time after the last event stream write before EventBuffer sends a keep-alive;
     * checked only at buffer window ticks.
     */
    default Duration streamHeartbeatIdleInterval() {
        return Duration.ofSeconds(3);
    }

    /**
     * Minimum gap between error logs for one session token; RpcErrorHandler also expires its cache
     * at twice this value.
     */
    default Duration maxPerSessionErrorLogFrequency() {
        return Duration.ofMinutes(5);
    }

    interface Customizer extends ConfigCustomizer<RpcServerConfig, RpcServerConfigImpl.Builder> {
    }

}
