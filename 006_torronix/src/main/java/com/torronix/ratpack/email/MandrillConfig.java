/*
 * Immutable Mandrill client settings read from JSON: API key, base URL and message path, a
 * throttle size, and read and connect timeouts in milliseconds. The sender builds its endpoint
 * from base URL plus path, and empty() yields an instance with all nulls and zeros.
 */
package com.torronix.ratpack.email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.Strings;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

@KeepName
@KeepProperties
public final class MandrillConfig {

    private final String apiKey;
    private final String baseUrl;
    private final String sendMessagePath;
    private final int throttle;
    private final long readTimeoutMillis;
    private final long connectionTimeoutMillis;

    @JsonCreator
    public MandrillConfig(
            String apiKey,
            String baseUrl,
            String sendMessagePath,
            int throttle,
            long readTimeoutMillis,
            long connectionTimeoutMillis
    ) {
        this.apiKey = apiKey;
        this.baseUrl = baseUrl;
        this.sendMessagePath = sendMessagePath;
        this.throttle = throttle;
        this.readTimeoutMillis = readTimeoutMillis;
        this.connectionTimeoutMillis = connectionTimeoutMillis;
    }

    public static MandrillConfig empty() {
        // With a null key, hasApiKey is false for this instance.
        return new MandrillConfig(null, null, null, 0, 0, 0);
    }

    public String getApiKey() {
        return apiKey;
    }

    boolean hasApiKey() {
        return !Strings.isNullOrEmpty(apiKey);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getSendMessageUrl() {
        // Plain concatenation with no separator handling, so the slash must be in one of the two
        // parts; a null part becomes the text null.
        return baseUrl + sendMessagePath;
    }

    public int getThrottle() {
        return throttle;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public long getConnectionTimeoutMillis() {
        return connectionTimeoutMillis;
    }
}
