/*
 * Collects HTTP cache client settings through chained setters and, in build, turns them into a
 * configured Apache HttpClientBuilder that is wrapped in a DefaultHttpCacheClient for one server
 * URI. Authentication is stored as a deferred customizer because its interceptor needs the server
 * URI to limit credentials to that host and port. build applies proxy routing, optional trust-all
 * SSL, auth, user agent, timeouts from system properties, retry and redirect handling, and the
 * request and response interceptors. When insecure protocols are disallowed, it finally places a
 * scheme check at the front of the request chain.
 */
package com.torronix.enterprise.agent.cache.http;

import com.torronix.enterprise.util.Checks;
import com.torronix.enterprise.util.secret.Secrets;
import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.ServerUri;
import com.torronix.scan.agent.common.http.proxy.ProxyConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.Header;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpHeaders;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpHost;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpRequestInterceptor;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpResponseInterceptor;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.CookieSpecs;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.config.RequestConfig;
import com.torronix.scan.plugin.internal.dep.org.apache.http.conn.ssl.NoopHostnameVerifier;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.HttpClientBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.StandardHttpRequestRetryHandler;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.conn.DefaultRoutePlanner;
import com.torronix.scan.plugin.internal.dep.org.apache.http.message.BasicHeader;
import com.torronix.scan.plugin.internal.dep.org.apache.http.message.BasicLineFormatter;
import com.torronix.scan.plugin.internal.dep.org.apache.http.message.BufferedHeader;
import com.torronix.scan.plugin.internal.dep.org.apache.http.protocol.HttpContext;
import com.torronix.scan.plugin.internal.dep.org.apache.http.protocol.HttpCoreContext;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ssl.SSLContextBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ssl.TrustStrategy;
import com.torronix.scan.plugin.internal.dep.org.apache.http.util.CharArrayBuffer;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.LongConsumer;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import org.gradle.internal.classpath.Instrumented;

final class DefaultHttpCacheClientBuilder implements HttpCacheClientBuilder {
    /**
     * Redirect limit, read once per class load from a system property and defaulting to 10; it is
     * handed to HttpCacheRedirectStrategy in build.
     */
    private static final int maxRedirects = Instrumented.getInteger("gradle.internal.cache.http.maxRedirects", 10, "com.torronix.enterprise.agent.b.a.c");
    /**
     * Used by setToken to reject a token that holds any whitespace character anywhere, for example
     * "abc def" or a trailing newline.
     */
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    private boolean allowUntrustedServer;
    private boolean allowInsecureProtocol;
    private boolean useExpectContinue;
    /**
     * An empty default makes build skip the custom route planner entirely. setProxies keeps the
     * caller's list, and build copies it.
     */
    private List<ProxyConfig> proxies = Collections.emptyList();
    /**
     * Copied in build and registered after the auth interceptor, ahead of the project-id and
     * user-header interceptors.
     */
    private final List<HttpRequestInterceptor> requestInterceptors = new ArrayList<>();
    private final List<HttpResponseInterceptor> responseInterceptors = new ArrayList<>();
    /**
     * Set by setCredentials or setToken, and whichever runs last replaces the other. Null means no
     * Authorization header is added.
     */
    private HttpClientCustomizer authCustomizer;
    /**
     * Creates the exception for a denied insecure request; the same factory is passed to the
     * redirect strategy and the client. The default builds a RuntimeException from the message and
     * cause.
     */
    private BiFunction<String, Throwable, ? extends RuntimeException> exceptionFactory = (BiFunction<String, Throwable, RuntimeException> & Serializable) RuntimeException::new;
    private String userAgent;
    private String projectId;
    private Headers userSpecifiedHeaders;

    @Override
    public HttpCacheClientBuilder setAllowUntrustedServer(boolean allowUntrustedServer) {
        this.allowUntrustedServer = allowUntrustedServer;
        return this;
    }

    @Override
    public HttpCacheClientBuilder setAllowInsecureProtocol(boolean allowInsecureProtocol) {
        this.allowInsecureProtocol = allowInsecureProtocol;
        return this;
    }

    @Override
    public HttpCacheClientBuilder setUseExpectContinue(boolean useExpectContinue) {
        this.useExpectContinue = useExpectContinue;
        return this;
    }

    @Override
    public HttpCacheClientBuilder setProxies(List<ProxyConfig> proxies) {
        this.proxies = proxies;
        return this;
    }

    @Override
    public HttpCacheClientBuilder setCredentials(final String username, final String password) {
        // Both values are checked and the Basic header is encoded eagerly, so a null argument
        // fails here rather than at build time.
        Checks.checkNotNull(username);
        Checks.checkNotNull(password);
        this.authCustomizer = createAuthCustomizer(createBasicAuthHeader(username, password));
        return this;
    }

    @Override
    public HttpCacheClientBuilder setToken(final String token) {
        Checks.checkNotNullArgument(token, "token");
        Checks.checkArgument(!WHITESPACE.matcher(token).find(), (Callable<Object> & Serializable) () -> "token contains whitespace");
        this.authCustomizer = createAuthCustomizer(createBearerAuthHeader(token));
        return this;
    }

    @Override
    public HttpCacheClientBuilder setProjectId(String projectId) {
        this.projectId = projectId;
        return this;
    }

    @Override
    public HttpCacheClientBuilder setUserSpecifiedHeaders(Headers userSpecifiedHeaders) {
        // Keeps a copy so later changes to the caller's Headers do not reach the built client. A
        // null argument throws NullPointerException at this call.
        this.userSpecifiedHeaders = userSpecifiedHeaders.copy();
        return this;
    }

    /**
     * Defers client configuration until build supplies the ServerUri that the auth interceptor
     * compares against.
     */
    private interface HttpClientCustomizer {
        void configure(ServerUri serverUri, HttpClientBuilder builder);
    }

    /**
     * At build time, the returned customizer prepends a request interceptor that holds the
     * prebuilt header. The header is checked against each request's target host, including
     * redirect targets.
     */
    private static HttpClientCustomizer createAuthCustomizer(Header authHeader) {
        return (HttpClientCustomizer & Serializable) (serverUri, builder) -> builder.addInterceptorFirst((HttpRequestInterceptor & Serializable) (request, context) -> {
            HttpHost targetHost = HttpCoreContext.adapt(context).getTargetHost();
            // Credentials are only sent to the cache server's own host and port
            if (targetHost.getHostName().equals(serverUri.address.getHost()) && targetHost.getPort() == serverUri.address.getPort()) {
                request.addHeader(authHeader);
            }
        });
    }

    private static Header createBasicAuthHeader(String username, String password) {
        return createBasicHeader(username, password, HttpHeaders.AUTHORIZATION);
    }

    private static Header createProxyAuthHeader(String username, String password) {
        return createBasicHeader(username, password, HttpHeaders.PROXY_AUTHORIZATION);
    }

    /**
     * Joins the values as "user:password", encodes them as ISO-8859-1 bytes and then Base64. For
     * example, "u" and "p" give "u:p" and the value "Basic dTpw".
     */
    private static Header createBasicHeader(String username, String password, String header) {
        String userPass = username + ":" + password;
        String encoded = Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.ISO_8859_1));
        return toBufferedHeader(new BasicHeader(header, "Basic " + encoded));
    }

    private static Header createBearerAuthHeader(String token) {
        return toBufferedHeader(new BasicHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token));
    }

    /**
     * Formats the header once into a char buffer sized to name + ": " + value, for example 13 + 2
     * + value length for Authorization, and wraps the formatted line as a BufferedHeader.
     */
    private static BufferedHeader toBufferedHeader(Header header) {
        //noinspection deprecation
        return new BufferedHeader(BasicLineFormatter.INSTANCE.formatHeader(new CharArrayBuffer(header.getName().length() + ": ".length() + header.getValue().length()), header));
    }

    private static void configureProxyRoutePlanner(HttpClientBuilder builder, List<ProxyConfig> proxies) {
        // The null scheme-port resolver is the DefaultRoutePlanner's own default. Returning null
        // from determineProxy means a direct connection to the target.
        builder.setRoutePlanner(new DefaultRoutePlanner(null) {
            @Override
            protected HttpHost determineProxy(HttpHost target, HttpRequest request, HttpContext context) {
                Optional<ProxyConfig> proxy = findMatchingProxy(target, proxies);
                //noinspection OptionalIsPresent
                if (proxy.isPresent()) {
                    ProxyConfig config = proxy.get();
                    // When the matched proxy has a username, a Proxy-Authorization Basic header is
                    // added to the request each time a route is planned, with the password taken
                    // through Secrets.plainText.
                    if (config.username != null) {
                        request.addHeader(createProxyAuthHeader(config.username, Secrets.plainText(config.password)));
                    }
                    return new HttpHost(config.host, config.port);
                } else {
                    return null;
                }
            }
        });
    }

    /**
     * Returns the first proxy in list order whose matches accepts the target's scheme and host
     * name, so list order sets precedence. An empty list or no match yields empty.
     */
    private static Optional<ProxyConfig> findMatchingProxy(HttpHost host, List<ProxyConfig> proxies) {
        for (ProxyConfig proxy : proxies) {
            if (proxy.matches(host.getSchemeName(), host.getHostName())) {
                return Optional.of(proxy);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds an SSLContext whose trust strategy accepts every certificate chain, and sets a
     * hostname verifier that accepts any host. The checked setup exceptions surface as
     * IllegalStateException.
     */
    private static void configureTrustAllSsl(HttpClientBuilder builder) {
        try {
            SSLContext sslContext = new SSLContextBuilder()
                .loadTrustMaterial((TrustStrategy & Serializable) (chain, authType) -> true)
                .build();
            builder.setSSLContext(sslContext);
        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            throw new IllegalStateException("Could not initialize SSL context.", e);
        }
        builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE);
    }

    /**
     * Defaults are a 5000 ms connect timeout and a 10000 ms socket timeout with the standard
     * cookie spec. Either timeout is replaced when its system property is set; the long is
     * narrowed with an int cast, so values past Integer.MAX_VALUE do not keep their size.
     */
    private static void configureTimeouts(HttpClientBuilder builder) {
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
            .setCookieSpec(CookieSpecs.STANDARD)
            .setConnectTimeout(5000)
            .setSocketTimeout(10000);
        applyLongProperty("gradle.internal.cache.remote.connectionTimeout", (LongConsumer & Serializable) amount -> requestConfigBuilder.setConnectTimeout((int) amount));
        applyLongProperty("gradle.internal.cache.remote.socketTimeout", (LongConsumer & Serializable) amount -> requestConfigBuilder.setSocketTimeout((int) amount));
        builder.setDefaultRequestConfig(requestConfigBuilder.build());
    }

    /**
     * Connection time-to-live is set in seconds only when the property exists; otherwise the
     * HttpClientBuilder default stays.
     */
    private static void configureConnectionTimeToLive(HttpClientBuilder builder) {
        applyLongProperty("gradle.internal.cache.remote.connectionTimeToLiveSeconds", (LongConsumer & Serializable) amount -> builder.setConnectionTimeToLive(amount, TimeUnit.SECONDS));
    }

    /**
     * An absent property leaves the builder untouched. A value such as "abc" throws
     * IllegalArgumentException naming the property and the value. Any NumberFormatException thrown
     * by the action is reported the same way.
     */
    private static void applyLongProperty(String propertyName, LongConsumer action) {
        String value = Instrumented.systemProperty(propertyName, "com.torronix.enterprise.agent.b.a.c");

        if (value != null) {
            try {
                action.accept(Long.parseLong(value));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Value for '" + propertyName + "' system property must be numeric: " + value);
            }
        }
    }

    private static void configureRetryHandler(HttpClientBuilder builder) {
        // Uses the library's standard retry handler with its default settings.
        builder.setRetryHandler(new StandardHttpRequestRetryHandler());
    }

    @Override
    public HttpCacheClient build(ServerUri serverUri) {
        HttpClientBuilder builder = HttpClientBuilder.create();

        if (!proxies.isEmpty()) {
            // The copy keeps later changes to the caller's list out of the route planner of this
            // client.
            configureProxyRoutePlanner(builder, new ArrayList<>(proxies));
        }

        if (allowUntrustedServer) {
            configureTrustAllSsl(builder);
        }

        if (authCustomizer != null) {
            authCustomizer.configure(serverUri, builder);
        }

        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }

        // The order here is the order of execution among these interceptors: custom ones first,
        // then X-Project-Id, then each user header value added as its own header.
        List<HttpRequestInterceptor> clientRequestInterceptors = new ArrayList<>(requestInterceptors);
        if (projectId != null) {
            clientRequestInterceptors.add((HttpRequestInterceptor & Serializable) (request, context) -> request.addHeader("X-Project-Id", projectId));
        }

        if (userSpecifiedHeaders != null) {
            clientRequestInterceptors.add((HttpRequestInterceptor & Serializable) (request, context) -> userSpecifiedHeaders.asMap().forEach((BiConsumer<String, List<String>> & Serializable) (name, values) -> values.forEach((Consumer<String> & Serializable) value -> request.addHeader(name, value))));
        }

        configureTimeouts(builder);
        configureConnectionTimeToLive(builder);
        configureRetryHandler(builder);
        // Redirects follow the same insecure-protocol rule and the same limit and exception
        // factory as direct requests.
        builder.setRedirectStrategy(new HttpCacheRedirectStrategy(allowInsecureProtocol, maxRedirects, exceptionFactory));

        clientRequestInterceptors.forEach((Consumer<HttpRequestInterceptor> & Serializable) builder::addInterceptorLast);
        responseInterceptors.forEach((Consumer<HttpResponseInterceptor> & Serializable) builder::addInterceptorLast);

        // This check is added with addInterceptorFirst after the auth interceptor, so it runs
        // ahead of it and rejects an insecure request before any Authorization header is attached.
        if (!allowInsecureProtocol) {
            builder.addInterceptorFirst((HttpRequestInterceptor & Serializable) (request, context) -> {
                HttpHost targetHost = HttpCoreContext.adapt(context).getTargetHost();
                String scheme = targetHost.getSchemeName();
                String host = targetHost.getHostName();

                if (InsecureProtocolCheck.isInsecure(scheme, host)) {
                    // The exception is thrown from the interceptor and aborts the request. Its
                    // message describes the configured server URI, and its cause is null.
                    throw exceptionFactory.apply(String.format("Attempt to make request to %s denied due to use of unencrypted HTTP protocol (use allowInsecureProtocol setting to allow)", InsecureProtocolCheck.describe(serverUri.uri)), null);
                }
            });
        }

        // The client receives the builder itself, not a built HttpClient, with the server URI,
        // exception factory and expect-continue flag.
        return new DefaultHttpCacheClient(
            builder,
            serverUri,
            exceptionFactory,
            useExpectContinue
        );
    }
}
