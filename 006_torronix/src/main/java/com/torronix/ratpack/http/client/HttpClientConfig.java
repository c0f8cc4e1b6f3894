/*
 * Holds the HTTP client's pool size, idle timeout and content limit, built by Jackson from
 * configuration; any null argument takes a default instead.
 */
package com.torronix.ratpack.http.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

import java.time.Duration;

@KeepName
@KeepProperties
public final class HttpClientConfig {

    public final int poolSize;
    public final Duration poolIdleTimeout;
    public final int maxContentLength;

    @JsonCreator
    public HttpClientConfig(
        Integer poolSize,
        Duration poolIdleTimeout,
        Integer maxContentLength
    ) {
        this.poolSize = MoreObjects.firstNonNull(poolSize, 32);
        this.poolIdleTimeout = MoreObjects.firstNonNull(poolIdleTimeout, Duration.ofMinutes(3));
        // 1024 * 1024 is 1,048,576 bytes, so an unset limit caps a response body at one mebibyte.
        this.maxContentLength = MoreObjects.firstNonNull(maxContentLength, 1024 * 1024);
    }

}
