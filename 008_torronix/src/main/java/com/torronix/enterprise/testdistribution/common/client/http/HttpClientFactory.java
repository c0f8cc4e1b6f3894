/*
 * Builds the HTTP clients used by the transfer code: an Apache HttpClient for request and response
 * calls, and a Jetty client for web socket connections. createClient applies the given request
 * config, the user agent and the per-route connection limit, then optional TLS settings, then the
 * caller's configurer, and last an interceptor that adds fixed headers to every request.
 * maxParallelConnections is also what HttpFileTransferClient uses to size its thread pool.
 */
package com.torronix.enterprise.testdistribution.common.client.http;

import com.torronix.enterprise.java.http.HttpHeader;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpRequestInterceptor;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.conn.ssl.NoopHostnameVerifier;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.BasicCredentialsProvider;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.CloseableHttpClient;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.HttpClientBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ssl.SSLContextBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ssl.TrustStrategy;

import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.client.HttpClient;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.client.api.Request;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.http.HttpField;
import com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.util.ssl.SslContextFactory;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.gradle.internal.classpath.Instrumented;

public class HttpClientFactory {

    /**
     * Sets a 5-second connect timeout and, through buildRequestConfig, a 10-second socket timeout,
     * both in milliseconds.
     */
    public static final RequestConfig defaultRequestConfig = buildRequestConfig(5000);

    private static RequestConfig buildRequestConfig(int connectTimeout) {
        return RequestConfig.custom()
                .setSocketTimeout(10000)
                .setConnectTimeout(connectTimeout)
                .build();
    }

    public static CloseableHttpClient createClient(
            boolean allowUntrusted,
            List<HttpHeader> additionalHeaders,
            UserAgent userAgent,
            RequestConfig requestConfig,
            Consumer<HttpClientBuilder> configurer
    ) {
        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create()
                .setDefaultCredentialsProvider(new BasicCredentialsProvider())
                .setDefaultRequestConfig(requestConfig)
                .setUserAgent(userAgent.value())
                .setMaxConnPerRoute(maxParallelConnections());

        if (allowUntrusted) {
            try {
                httpClientBuilder.setSSLContext(
                        new SSLContextBuilder().loadTrustMaterial((TrustStrategy & Serializable) (certificate, s) -> true).build()
                );
            } catch (Exception e) {
                throw new RuntimeException("Failed to configure SSL", e);
            }
            httpClientBuilder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
        }

        // The configurer runs after the defaults, so it can override them. The header interceptor
        // is added afterwards, so it comes after any interceptor the configurer adds with
        // addInterceptorLast.
        configurer.accept(httpClientBuilder);

        // addHeader appends, so each additional header is added alongside any existing header of
        // the same name rather than replacing it.
        httpClientBuilder.addInterceptorLast((HttpRequestInterceptor & Serializable) (request, context) -> additionalHeaders.forEach((Consumer<HttpHeader> & Serializable) header -> request.addHeader(header.name(), header.value())));

        return httpClientBuilder.build();
    }

    /**
     * The started Jetty client of the web socket connections: trusting any certificate when
     * allowUntrusted is set, sending the client as User-Agent and the credentials, when given, as
     * Authorization header.
     */
    public static HttpClient create(boolean allowUntrusted, Optional<String> credentials, ClientInfo clientInfo) {
        HttpClient httpClient = new HttpClient(new SslContextFactory.Client(allowUntrusted));
        httpClient.setUserAgentField(new HttpField(com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.http.HttpHeader.USER_AGENT, UserAgent.of(clientInfo.name(), clientInfo.version()).value()));
        credentials.ifPresent(value -> httpClient.getRequestListeners().add(new Request.Listener.Adapter() {
            @Override
            public void onBegin(Request request) {
                request.header(com.torronix.scan.plugin.internal.dep.org.eclipse.jetty.http.HttpHeader.AUTHORIZATION, value);
            }
        }));
        try {
            // A start failure is rethrown unchecked, so callers receive either a started client or
            // an exception.
            httpClient.start();
        } catch (Exception e) {
            throw new RuntimeException("Failed to start the HTTP client", e);
        }
        return httpClient;
    }

    /**
     * Determines the maximum number of parallel connections per route for the HTTP client,
     * read from the gradle or develocity maxParallelConnections system property (default: 4).
     */
    public static int maxParallelConnections() {
        // The gradle-prefixed property takes precedence; the develocity one is read only when the
        // first is unset.
        String property = Instrumented.systemProperty("gradle.internal.testdistribution.maxParallelConnections",
                "com.torronix.enterprise.testdistribution.common.client.a.a");
        if (property == null) {
            property = Instrumented.systemProperty("develocity.internal.testdistribution.maxParallelConnections",
                    "com.torronix.enterprise.testdistribution.common.client.a.a");
        }
        // Read again on every call rather than cached. A non-integer value makes parseInt throw
        // NumberFormatException: "8" gives 8, but "eight" fails.
        return property == null ? 4 : Integer.parseInt(property);
    }
}
