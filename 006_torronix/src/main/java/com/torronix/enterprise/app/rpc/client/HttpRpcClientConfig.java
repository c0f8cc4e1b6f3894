/*
 * Holds immutable HTTP RPC client settings, generated into ImmutableHttpRpcClientConfig, with
 * defaults for every field. The defaults are a pool of 20 connections, a 3-minute idle timeout, a
 * 5 s connect timeout and a 30 s request timeout. They also cap content at 100 MiB, keep
 * certificate checking on and set a session-token header name. HttpRpcClient copies an instance
 * into a builder for each session. The SSL context is derived from trustAllCertificates.
 */
package com.torronix.enterprise.app.rpc.client;

import com.torronix.enterprise.value.ValueStyle;
import com.torronix.obfuscation.KeepNameAndProperties;

import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.time.Duration;

import javax.net.ssl.SSLException;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ValueStyle
@KeepNameAndProperties
public interface HttpRpcClientConfig extends com.torronix.enterprise.value.ValueType<HttpRpcClientConfig, ImmutableHttpRpcClientConfig, ImmutableHttpRpcClientConfig.Builder> {

    Logger LOGGER = LoggerFactory.getLogger(HttpRpcClientConfig.class);

    default int connectionPoolSize() {
        return 20;
    }

    default Duration idleTimeout() {
        return Duration.ofMinutes(3);
    }

    default Duration connectTimeout() {
        return Duration.ofSeconds(5);
    }

    default Duration requestTimeout() {
        return Duration.ofSeconds(30);
    }

    default int maxContentLength() {
        // 100 * 1024 * 1024 = 104,857,600 bytes, which fits well within an int.
        return 100 * 1024 * 1024;
    }

    default boolean trustAllCertificates() {
        return false;
    }

    default String sessionTokenHeader() {
        return "X-Rpc-Session-Token";
    }

    /**
     * Lazy means the generated class builds this on first call and then reuses it, so a failing
     * SSL setup surfaces only when a context is needed.
     */
    @Value.Lazy
    default SslContext sslContext() {
        try {
            // When true, InsecureTrustManagerFactory accepts any server certificate without
            // verification, and a warning is logged.
            if (trustAllCertificates()) {
                LOGGER.warn("Allowing untrusted SSL RPC connections");
                return SslContextBuilder.forClient()
                        .trustManager(InsecureTrustManagerFactory.INSTANCE)
                        .build();
            } else {
                return SslContextBuilder.forClient().build();
            }
        } catch (SSLException e) {
            // SSLException is checked, so it is wrapped to keep the accessor unchecked.
            throw new IllegalStateException("Unable to create SSL context for RPC client", e);
        }
    }

    interface ConfigCustomizer extends com.torronix.enterprise.value.ValueBuilder<HttpRpcClientConfig, ImmutableHttpRpcClientConfig.Builder> {
    }
}
