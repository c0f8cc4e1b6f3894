package com.torronix.enterprise.agent.cache.http;

import com.torronix.enterprise.agent.buildcache.client.BuildCacheClient;
import com.torronix.scan.agent.http.ServerUri;

import java.io.Closeable;

/**
 * Loads and stores cache entries at {@code <endpoint>/<key>} of one cache server. Failures come
 * as the builder's exceptions.
 */
public interface HttpCacheClient extends Closeable {

    static HttpCacheClientBuilder builder() {
        return new DefaultHttpCacheClientBuilder();
    }

    ServerUri getServerUri();

    /**
     * @return false when the server holds no entry for the key
     */
    boolean load(String key, String contentType, BuildCacheClient.ArtifactReader reader);

    StoreOutcome store(String key, String contentType, BuildCacheClient.ArtifactWriter writer);

    enum StoreOutcome {
        STORED,
        /** The server refused the entry as too large (413). */
        TOO_LARGE
    }
}
