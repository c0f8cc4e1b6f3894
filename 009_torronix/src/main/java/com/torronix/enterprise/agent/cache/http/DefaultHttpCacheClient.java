/*
 * Reads and writes cache entries on one server, at the server URI joined with the key, with a GET
 * for load and a PUT for store. Response statuses map to a result: 404 means no entry, 413 means
 * TOO_LARGE, and other unexpected statuses raise the exceptionFactory's exception. I/O failures
 * are wrapped by the same factory, with messages showing the address without user info. The
 * HttpClient is built once here and released by close.
 */
package com.torronix.enterprise.agent.cache.http;

import com.torronix.enterprise.agent.buildcache.client.BuildCacheClient;
import com.torronix.scan.agent.http.ServerUri;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpHeaders;
import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.CloseableHttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpGet;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpPut;
import com.torronix.scan.plugin.internal.dep.org.apache.http.entity.AbstractHttpEntity;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.HttpClientBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.function.BiFunction;

/**
 * The cache client over Apache HttpClient: GET answers 200 (entry) or 404 (no entry), PUT answers
 * 2xx (stored) or 413 (too large); any other answer or I/O failure is an error.
 */
final class DefaultHttpCacheClient implements HttpCacheClient {

    private final CloseableHttpClient httpClient;
    private final ServerUri serverUri;
    private final BiFunction<String, Throwable, ? extends RuntimeException> exceptionFactory;
    private final boolean useExpectContinue;

    /**
     * Builds its own client from the builder, so this instance owns it and must be closed.
     */
    DefaultHttpCacheClient(HttpClientBuilder builder, ServerUri serverUri, BiFunction<String, Throwable, ? extends RuntimeException> exceptionFactory, boolean useExpectContinue) {
        this.httpClient = builder.build();
        this.serverUri = serverUri;
        this.exceptionFactory = exceptionFactory;
        this.useExpectContinue = useExpectContinue;
    }

    @Override
    public ServerUri getServerUri() {
        return serverUri;
    }

    private URI entryUri(String key) {
        String base = serverUri.uri.toString();
        // Adds one slash only when needed: a base ending in /cache/ or in /cache, with key abc,
        // both give /cache/abc.
        return URI.create(base.endsWith("/") ? base + key : base + "/" + key);
    }

    @Override
    public boolean load(String key, String contentType, BuildCacheClient.ArtifactReader reader) {
        URI uri = entryUri(key);
        HttpGet get = new HttpGet(uri);
        get.addHeader(HttpHeaders.ACCEPT, contentType + ", */*");
        try (CloseableHttpResponse response = httpClient.execute(get)) {
            StatusLine status = response.getStatusLine();
            // A miss returns false after draining the body so the connection can be reused.
            if (status.getStatusCode() == 404) {
                EntityUtils.consumeQuietly(response.getEntity());
                return false;
            }
            // Only exactly 200 loads: any other status, including another 2xx, is a failure.
            if (status.getStatusCode() != 200) {
                throw failure("Loading entry from", uri, status);
            }
            // The content stream closes after the reader is done; the outer try then closes the
            // response.
            try (InputStream in = response.getEntity().getContent()) {
                reader.readFrom(in);
            }
            return true;
        } catch (IOException e) {
            throw exceptionFactory.apply("Unable to load entry from '" + InsecureProtocolCheck.describe(uri) + "': " + e.getMessage(), e);
        }
    }

    @Override
    public StoreOutcome store(String key, String contentType, BuildCacheClient.ArtifactWriter writer) {
        URI uri = entryUri(key);
        HttpPut put = new HttpPut(uri);
        put.setEntity(new WriterEntity(writer, contentType));
        // With Expect: 100-continue the server can reject the request, for example with 413,
        // before the body is sent.
        if (useExpectContinue) {
            put.setConfig(RequestConfig.custom().setExpectContinueEnabled(true).build());
        }
        try (CloseableHttpResponse response = httpClient.execute(put)) {
            StatusLine status = response.getStatusLine();
            // Drained before any status check, so the connection is released whichever outcome
            // follows.
            EntityUtils.consumeQuietly(response.getEntity());
            // Checked before the 2xx range, so a too-large refusal is an outcome, not an error.
            if (status.getStatusCode() == 413) {
                return StoreOutcome.TOO_LARGE;
            }
            // Any 2xx counts as stored, e.g. 200, 201 or 204.
            if (status.getStatusCode() < 200 || status.getStatusCode() > 299) {
                throw failure("Storing entry at", uri, status);
            }
            return StoreOutcome.STORED;
        } catch (IOException e) {
            throw exceptionFactory.apply("Unable to store entry at '" + InsecureProtocolCheck.describe(uri) + "': " + e.getMessage(), e);
        }
    }

    /**
     * Builds messages such as "Storing entry at '<address>' response status 500: <reason>", with
     * no cause.
     */
    private RuntimeException failure(String action, URI uri, StatusLine status) {
        return exceptionFactory.apply(String.format("%s '%s' response status %d: %s",
            action, InsecureProtocolCheck.describe(uri), status.getStatusCode(), status.getReasonPhrase()), null);
    }

    @Override
    public void close() throws IOException {
        // After this the client cannot send further requests.
        httpClient.close();
    }

    /**
     * The entry's body as Gradle writes it; repeatable, so retries and redirects resend it.
     */
    private static final class WriterEntity extends AbstractHttpEntity {

        private final BuildCacheClient.ArtifactWriter writer;

        WriterEntity(BuildCacheClient.ArtifactWriter writer, String contentType) {
            this.writer = writer;
            setContentType(contentType);
        }

        /**
         * Each send calls writer.writeTo again, so the writer must be able to write its content
         * more than once.
         */
        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            // Sent as the Content-Length, so it must match the bytes writeTo produces.
            return writer.getSize();
        }

        @Override
        public InputStream getContent() {
            // HttpClient sends this entity only through writeTo, so no input stream is offered.
            throw new UnsupportedOperationException();
        }

        @Override
        public void writeTo(OutputStream output) throws IOException {
            writer.writeTo(output);
        }

        @Override
        public boolean isStreaming() {
            return false;
        }
    }
}
