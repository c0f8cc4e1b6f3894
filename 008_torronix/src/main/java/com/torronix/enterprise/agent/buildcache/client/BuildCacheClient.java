package com.torronix.enterprise.agent.buildcache.client;

import com.torronix.enterprise.agent.buildcache.store.ArtifactSizeStore;
import com.torronix.enterprise.agent.cache.http.HttpCacheClient;
import com.torronix.scan.agent.common.connection.CacheFactory;
import com.torronix.scan.agent.http.ServerUri;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The remote cache client of the agents. Each call asks the endpoint supplier for the cache
 * address, so a later answer (an Edge chosen after check-in) takes effect; one HTTP client is kept
 * per address.
 */
public final class BuildCacheClient implements Closeable {

    public interface ArtifactReader {
        void readFrom(InputStream input) throws IOException;
    }

    public interface ArtifactWriter {
        long getSize();

        void writeTo(OutputStream output) throws IOException;
    }

    private final Supplier<CacheFactory> endpoint;
    private final Function<ServerUri, HttpCacheClient> clientFactory;
    private final Map<URI, HttpCacheClient> clients = new ConcurrentHashMap<>();

    BuildCacheClient(Supplier<CacheFactory> endpoint, Function<ServerUri, HttpCacheClient> clientFactory) {
        this.endpoint = endpoint;
        this.clientFactory = clientFactory;
    }

    public static BuildCacheClientBuilder builder() {
        return new BuildCacheClientBuilder();
    }

    private HttpCacheClient client(CacheFactory cache) {
        ServerUri serverUri = cache.toServerUri();
        return clients.computeIfAbsent(serverUri.uri, uri -> clientFactory.apply(serverUri));
    }

    /**
     * A failing endpoint that can fall back (an Edge) is replaced once, and the call made again
     * at the endpoint then chosen.
     */
    private <T> T withFallback(Function<HttpCacheClient, T> call) {
        CacheFactory cache = endpoint.get();
        try {
            return call.apply(client(cache));
        } catch (RuntimeException e) {
            if (cache.fallback != null && cache.fallback.tryFallback(cache.uri, e)) {
                return call.apply(client(endpoint.get()));
            }
            throw e;
        }
    }

    public boolean load(String key, String contentType, ArtifactReader reader) {
        return withFallback(client -> client.load(key, contentType, reader));
    }

    /**
     * An entry the server refuses as too large is not stored; the result then carries the size as
     * progress details of the store operation.
     */
    public BuildCacheResult store(String key, String contentType, ArtifactWriter writer) {
        if (withFallback(client -> client.store(key, contentType, writer)) == HttpCacheClient.StoreOutcome.TOO_LARGE) {
            return new BuildCacheResult(new ArtifactSizeStore(writer.getSize()));
        }
        return new BuildCacheResult(null);
    }

    @Override
    public void close() throws IOException {
        for (HttpCacheClient client : clients.values()) {
            client.close();
        }
        clients.clear();
    }
}
