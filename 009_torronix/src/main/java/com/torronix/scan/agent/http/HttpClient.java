/*
 * Sends a ClientRequest over HttpURLConnection and reports the outcome as a RequestResult instead
 * of throwing, retrying and following redirects along the way. Control runs send → sendWithRetries
 * → followRedirects → exchange → connect, where resolveTransport picks a direct, proxied or
 * SOCKS-style Transport. The Transport opens the connection, runs the Configurer and executes it.
 * Redirects travel back up to followRedirects as HttpRetryException. Process-wide state is
 * involved: the static initializer sets JVM system properties, and proxy credentials for some
 * paths go through the JVM-wide default Authenticator.
 */
package com.torronix.scan.agent.http;

import com.torronix.enterprise.common.text.Strings;
import com.torronix.scan.agent.remote.http.request.ClientRequest;
import com.torronix.scan.agent.remote.http.request.ProxyConfig;
import com.torronix.scan.agent.remote.http.request.ProxyProtocol;
import com.torronix.scan.agent.remote.http.request.RequestBody;
import com.torronix.scan.agent.remote.http.result.FailureType;
import com.torronix.scan.agent.remote.http.result.RequestContext;
import com.torronix.scan.agent.remote.http.result.RequestFailure;
import com.torronix.scan.agent.remote.http.result.RequestResult;
import com.torronix.scan.agent.remote.http.result.ResponseBody;
import com.torronix.scan.agent.remote.http.result.ResponseException;
import com.torronix.scan.agent.remote.http.result.TransportException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Authenticator;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.gradle.internal.classpath.Instrumented;

public final class HttpClient {

    static {
        // Runs once, when the class loads, and changes JVM-wide system properties through
        // Instrumented. Turning off http.keepAlive stops the JDK from reusing connections.
        Instrumented.setSystemProperty("http.keepAlive", "false", "com.torronix.scan.agent.a.b.a");
        // Allow Basic authentication when tunnelling through a proxy
        Instrumented.setSystemProperty("jdk.http.auth.tunneling.disabledSchemes", "", "com.torronix.scan.agent.a.b.a");
    }

    public <T> RequestResult<T> send(ClientRequest<T> clientRequest) {
        return sendWithRetries(clientRequest, clientRequest.spec.retries);
    }

    /**
     * A request can make up to retries+1 attempts. For example, with retries=2 and a retryable
     * failure each time, the listener gets onRetry(reason, 2) and then onRetry(reason, 1), and the
     * third result is returned as it is. A success, or a failure whose type is null or not
     * retryable, ends the loop at once.
     */
    private static <T> RequestResult<T> sendWithRetries(ClientRequest<T> clientRequest, int retries) {

        RequestResult<T> result = followRedirects(clientRequest);
        if (!result.isFailure() || retries <= 0) {
            return result;
        }

        RequestFailure failure = result.getFailure();
        if (failure.type == null || !failure.type.retryable) {
            return result;
        }

        clientRequest.spec.retryListener.onRetry(failure.type.reason, retries);
        return sendWithRetries(clientRequest, retries - 1);
    }

    private static final int MAX_REDIRECTS = 5;

    /**
     * At most MAX_REDIRECTS exchanges happen. n goes up once per redirect, so after the fifth
     * response is also a redirect the loop exits and the request fails with the "Maximum number of
     * redirects" error. The RequestContext gets a fresh request id for each attempt, and its URL
     * list is an unmodifiable view over urls, so it grows as later hops are added.
     */
    private static <T> RequestResult<T> followRedirects(ClientRequest<T> clientRequest) {
        URL url;
        try {
            url = clientRequest.uri.toUri().toURL();
        } catch (MalformedURLException e) {
            // Only a malformed starting URI escapes as an exception. Every later problem becomes a
            // failed RequestResult.
            throw new IllegalStateException(e);
        }
        List<URL> urls = new ArrayList<>();
        RequestContext context = null;
        int n = 0;
        while (n < MAX_REDIRECTS) {
            urls.add(url);
            context = new RequestContext(clientRequest.uri, UUID.randomUUID().toString(), Collections.unmodifiableList(urls));
            try {
                return exchange(url, context, clientRequest);
            } catch (HttpRetryException e) {
                String location = e.getLocation();
                if (location == null) {
                    return failed(toFailure(context, new IOException("Response was a redirect without a location header")));
                }
                try {
                    // A relative Location header is resolved against the URL that produced the
                    // redirect.
                    url = new URL(url, location);
                    ++n;
                } catch (MalformedURLException e2) {
                    return failed(toFailure(context, new IOException("Response redirection location is invalid: " + e2.getMessage())));
                }
            }
        }
        return failed(toFailure(context, new IOException("Maximum number of redirects reached following " + clientRequest.uri.asString())));
    }

    /**
     * Returns a result for every outcome except a redirect. In that case it closes the connection
     * and throws HttpRetryException carrying the Location value, which may be null.
     * followRedirects handles both the null and the non-null case.
     */
    private static <T> RequestResult<T> exchange(URL url, RequestContext context, ClientRequest<T> clientRequest) throws HttpRetryException {
        Response response;
        try {
            response = connect(url, clientRequest, context);
        } catch (IOException e) {
            return failed(toFailure(context, e));
        }

        if (isRedirect(response.code)) {
            String location = response.connection.getHeaderField("Location");
            response.connection.disconnect();
            throw new HttpRetryException(response.message, response.code, location);
        }

        // The reader runs inside try-with-resources, so the ResponseBody is closed even when
        // reading fails. Exceptions from the reader are sorted into three kinds: a
        // ResponseException keeps its own failure type, a TransportException is classified from
        // its wrapped error, and anything else, such as an IllegalStateException thrown by a body
        // reader, becomes an unexpected failure.
        try (ResponseBody resultBody = new ResponseBody(context, response.code, response.connection)) {
            T responseBody = clientRequest.reader.read(resultBody);
            return RequestResult.success(context, responseBody);
        } catch (ResponseException e3) {
            return failed(RequestFailure.of(context, e3.failureType()));
        } catch (TransportException e3) {
            return failed(toFailure(context, e3.error()));
        } catch (Exception e4) {
            return failed(RequestFailure.unexpected(context, e4));
        }
    }

    /**
     * Holds an executed connection together with its status code and message. exchange reads the
     * body from the connection or disconnects it.
     */
    static final class Response {

        final HttpURLConnection connection;
        final int code;
        final String message;

        Response(HttpURLConnection connection, int code, String message) {
            this.code = code;
            this.message = message;
            this.connection = connection;
        }

    }

    /**
     * Decides how a connection is opened (directly or through a proxy). The Configurer passed in
     * must be applied before the connection is used, which execute does.
     */
    interface Transport {

        Response request(Configurer configurer) throws IOException;

        interface Configurer {
            void configure(HttpURLConnection httpURLConnection) throws IOException;
        }
    }

    private static RequestFailure toFailure(RequestContext context, Exception e) {
        return RequestFailure.of(context, FailureType.from(e));
    }

    private static <T> RequestResult<T> failed(RequestFailure failure) {
        return RequestResult.failure(failure);
    }

    /**
     * Everything in the configurer has to happen before connect() or getOutputStream() opens the
     * connection. Request properties cannot be added after that point.
     */
    private static Response connect(URL url, ClientRequest<?> clientRequest, RequestContext context) throws IOException {

        Transport transport = resolveTransport(url, clientRequest.spec.proxies);

        return transport.request((Transport.Configurer & Serializable) connection -> {
            TlsMode.fromFlag(clientRequest.spec.httpsRequiresTrust).configure(connection);

            // Automatic redirects are turned off so that 3xx responses reach exchange and are
            // handled by followRedirects with its own limit.
            connection.setInstanceFollowRedirects(false);
            // Duration.toMillis returns a long, and the value is cast to int as required by the
            // setters.
            connection.setConnectTimeout((int) clientRequest.spec.connectTimeout.toMillis());
            connection.setReadTimeout((int) clientRequest.spec.readTimeout.toMillis());
            connection.setUseCaches(false);
            connection.setRequestMethod(clientRequest.method.name());
            connection.addRequestProperty("X-Request-Id", context.requestId);
            connection.addRequestProperty("Accept-Encoding", "gzip");
            clientRequest.spec.headers.forEach((BiConsumer<String, List<String>> & Serializable) (name, values) -> values.forEach((Consumer<String> & Serializable) value -> connection.addRequestProperty(name, value)));

            if (clientRequest.body.isPresent()) {
                RequestBody body = clientRequest.body.get();
                connection.addRequestProperty("Content-Type", body.contentType);
                connection.setDoOutput(true);
                // Fixing the length before the stream is opened sends the body with a
                // Content-Length header instead of chunked encoding.
                connection.setFixedLengthStreamingMode(body.content.length());
                try (OutputStream outputStream = connection.getOutputStream()) {
                    body.content.writeTo(outputStream);
                }
            } else if (clientRequest.method.mayHaveBody) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
        });
    }

    private static boolean isRedirect(int responseCode) {
        // Only 301, 302, 303, 307 and 308 count as redirects. Other 3xx codes, such as 304, go on
        // to the body reader.
        return responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307 || responseCode == 308;
    }

    @SuppressFBWarnings(value = {"SECWHV", "SECWTM"}, justification = "Using untrusted SSL is an explicit opt-in")
    public enum TlsMode {

        // fromFlag(true) gives REQUIRED, which uses the platform's default trust managers.
        // fromFlag(false) gives NOT_REQUIRED, which accepts any server certificate and any host
        // name.
        REQUIRED(false), NOT_REQUIRED(true);

        private final SSLSocketFactory socketFactory;
        private final boolean allowUntrusted;
        private static final HostnameVerifier trustAllHostnames = (HostnameVerifier & Serializable) (s, sslSession) -> true;

        static TlsMode fromFlag(boolean required) {
            return required ? REQUIRED : NOT_REQUIRED;
        }

        // Each constant builds its SSLContext once, when the enum is initialised. Passing null
        // trust managers to init selects the default ones. A KeyManagementException or
        // NoSuchAlgorithmException surfaces as a RuntimeException during class initialisation.
        TlsMode(boolean allowUntrusted) {
            this.allowUntrusted = allowUntrusted;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, allowUntrusted ? trustAllManagers() : null, null);
                this.socketFactory = sslContext.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }

        // Plain http connections are left unchanged. Only HttpsURLConnection gets the socket
        // factory and, in NOT_REQUIRED mode, the host name verifier that accepts everything.
        public void configure(HttpURLConnection connection) {
            if (connection instanceof HttpsURLConnection) {
                configureHttps((HttpsURLConnection) connection);
            }
        }

        private void configureHttps(HttpsURLConnection connection) {
            connection.setSSLSocketFactory(socketFactory);
            if (allowUntrusted) {
                connection.setHostnameVerifier(trustAllHostnames);
            }
        }

        // The single trust manager's check methods return without throwing, so every certificate
        // chain passes.
        private static TrustManager[] trustAllManagers() {
            return new TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                    }
                }
            };
        }
    }

    /**
     * Proxies are tried in list order, and the first one whose appliesTo accepts the URL is used.
     * If none matches, the connection is made directly with Proxy.NO_PROXY.
     */
    private static Transport resolveTransport(URL url, List<ProxyConfig> proxies) {
        for (ProxyConfig proxy : proxies) {
            if (proxy.appliesTo(url)) {
                return selectTransport(url, proxy);
            }
        }
        return directTransport(url);
    }

    private static Transport directTransport(URL url) {
        return (Transport & Serializable) configurer -> execute(openDirect(url, Proxy.NO_PROXY), configurer);
    }

    @SuppressFBWarnings(value = "SECSSSRFUC", justification = "Provided url is controlled")
    private static HttpURLConnection openDirect(URL url, Proxy proxy) throws IOException {
        return asHttpConnection(url.openConnection(proxy));
    }

    private static Transport selectTransport(URL url, ProxyConfig proxy) {
        // The choice depends only on the target URL's scheme, not on the proxy's protocol. https
        // targets take socksTransport, which passes credentials through the Authenticator. All
        // other targets take proxyWithAuth.
        return isHttps(url) ? socksTransport(url, proxy) : proxyWithAuth(url, proxy);
    }

    /**
     * For HTTP or HTTPS proxy protocols with a username, it adds a Basic Proxy-Authorization
     * header. This header is Base64 of "username:password", with a null password treated as empty:
     * username "u" with no password gives "Basic dTo=". A SOCKS proxy gets the default
     * Authenticator instead. No credentials are sent when the username is null or empty.
     */
    private static Transport proxyWithAuth(URL url, ProxyConfig proxy) {
        return (Transport & Serializable) configurer -> {
            HttpURLConnection connection = openProxied(url, proxy);
            if (!Strings.isNullOrEmpty(proxy.username)) {
                if (ProxyProtocol.SOCKS.protocolName().equals(proxy.protocol)) {
                    setProxyAuthenticator(proxy);
                } else {
                    byte[] auth = Base64.getEncoder().encode((proxy.username + ":" + Strings.nullToEmpty(proxy.password)).getBytes(StandardCharsets.UTF_8));
                    connection.addRequestProperty("Proxy-Authorization", "Basic " + new String(auth, StandardCharsets.UTF_8));
                }
            }
            return execute(connection, configurer);
        };
    }

    /**
     * Installs the default Authenticator, when a username is set, for the length of one execute
     * call. The finally block resets the JVM-wide default to null whether the request succeeded or
     * threw.
     */
    private static Transport socksTransport(URL url, ProxyConfig proxy) {
        return (Transport & Serializable) configurer -> {
            if (!Strings.isNullOrEmpty(proxy.username)) {
                setProxyAuthenticator(proxy);
            }
            try {
                return execute(openProxied(url, proxy), configurer);
            } finally {
                Authenticator.setDefault(null);
            }
        };
    }

    private static void setProxyAuthenticator(ProxyConfig proxy) {
        // The Authenticator returns the proxy credentials for every authentication request the JVM
        // makes while it is installed as the default.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(proxy.username, Strings.nullToEmpty(proxy.password).toCharArray());
            }
        });
    }

    /**
     * The configurer may already have connected by opening the output stream. In that case
     * connect() does nothing, as URLConnection allows. getResponseCode then sends the request if
     * needed and reads the status.
     */
    private static Response execute(HttpURLConnection connection, Transport.Configurer configurer) throws IOException {
        configurer.configure(connection);
        connection.connect();
        return new Response(connection, connection.getResponseCode(), connection.getResponseMessage());
    }

    /**
     * The HTTP and HTTPS proxy protocols both map to Proxy.Type.HTTP. Any other protocol string
     * throws an IllegalStateException, which exchange does not catch, so it escapes from send. A
     * null host fails in requireNonNull.
     */
    private static HttpURLConnection openProxied(URL url, ProxyConfig proxy) throws IOException {
        Proxy.Type proxyType;
        if (ProxyProtocol.HTTP.protocolName().equals(proxy.protocol) || ProxyProtocol.HTTPS.protocolName().equals(proxy.protocol)) {
            proxyType = Proxy.Type.HTTP;
        } else if (ProxyProtocol.SOCKS.protocolName().equals(proxy.protocol)) {
            proxyType = Proxy.Type.SOCKS;
        } else {
            throw new IllegalStateException("Invalid proxy protocol: " + proxy.protocol);
        }
        return openDirect(url, new Proxy(proxyType, new InetSocketAddress(Objects.requireNonNull(proxy.host), proxy.port)));
    }

    private static boolean isHttps(URL url) {
        return "https".equals(url.getProtocol());
    }

    /**
     * A URL whose scheme does not yield an HttpURLConnection, such as file:, is rejected here.
     */
    private static HttpURLConnection asHttpConnection(URLConnection connection) {
        if (!(connection instanceof HttpURLConnection)) {
            throw new IllegalStateException("Expected HttpUrlConnection");
        }
        return (HttpURLConnection) connection;
    }

}
