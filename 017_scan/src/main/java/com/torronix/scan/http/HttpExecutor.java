/*
 * Sends one HttpRequest through HttpURLConnection and reports the outcome as a RequestResult
 * rather than throwing. execute wraps three layers: executeWithRetries repeats retryable failures,
 * executeWithRedirects follows redirects by hand with a fresh RequestContext per hop, and
 * executeRequest performs a single exchange. Redirects reach the loop as a thrown
 * HttpRetryException, and other problems become RequestFailure values. The only shared state is a
 * JVM-wide keep-alive property set when the class loads.
 */
package com.torronix.scan.http;

import com.torronix.scan.client.http.request.HttpRequest;
import com.torronix.scan.client.http.request.ProxySettings;
import com.torronix.scan.client.http.request.RequestBody;
import com.torronix.scan.client.http.result.FailureDetail;
import com.torronix.scan.client.http.result.HttpResponse;
import com.torronix.scan.client.http.result.RequestContext;
import com.torronix.scan.client.http.result.RequestFailure;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.http.result.ResponseException;
import com.torronix.scan.client.http.result.ResponseParseException;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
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
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Executes http requests with retries and returns results.
 */
public final class HttpExecutor {

    static {
        // Set once at class initialisation and applies to the whole JVM, so persistent connections
        // are off for every HttpURLConnection in the process.
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * A retries setting of 0 means one pass through the redirect loop and no retry.
     */
    public <T> RequestResult<T> execute(HttpRequest<T> request) {
        return executeWithRetries(request, request.settings.retries);
    }

    /**
     * Recurses with one fewer retry only when the failure has a detail marked retryable. With
     * retries set to 2 and every attempt failing retryably, onRetry sees 2 and then 1, and the
     * third failure is returned.
     */
    private static <T> RequestResult<T> executeWithRetries(HttpRequest<T> request, int retriesLeft) {
        RequestResult<T> result = executeWithRedirects(request);
        if (result.isFailure() && retriesLeft > 0) {
            RequestFailure requestFailure = result.getFailure();
            if (requestFailure.detail != null && requestFailure.detail.retryable) {
                request.settings.listener.onRetry(requestFailure.detail.cause, retriesLeft);
                return executeWithRetries(request, retriesLeft - 1);
            }
        }

        return result;
    }

    private static <T> RequestResult<T> executeWithRedirects(HttpRequest<T> request) {
        URL nextDestination = request.url;

        List<URL> route = new ArrayList<>();
        RequestContext resultContext = null;

        // Each pass requests one URL. Five passes cover the original URL plus at most four
        // redirect targets, and a fifth redirect ends the loop with a failure.
        for (int i = 0; i < 5; i++) {
            route.add(nextDestination);
            // A new context per hop gives each attempt its own random X-Request-Id and the route
            // visited so far.
            resultContext = new RequestContext(nextDestination, UUID.randomUUID().toString(), Collections.unmodifiableList(route));

            try {
                return executeRequest(resultContext, request);
            } catch (HttpRetryException e) {
                // Here HttpRetryException only signals a 3xx response. Its location is the
                // Location header, which may be absent.
                String locationHeader = e.getLocation();
                if (locationHeader == null) {
                    IOException e1 = new IOException("Response was a redirect without a location header");
                    return failed(failure(resultContext, e1));
                }

                try {
                    nextDestination = new URL(locationHeader);
                } catch (MalformedURLException e1) {
                    return failed(failure(resultContext, new IOException("Response redirection location is invalid: " + e1.getMessage())));
                }
            }
        }

        // The failure is tied to the context of the last URL tried.
        IOException e = new IOException("Maximum number of redirects reached following " + request.url.toString());
        return failed(failure(resultContext, e));
    }

    private static <T> RequestResult<T> executeRequest(RequestContext context, HttpRequest<T> request) throws HttpRetryException {
        HttpURLConnection con;
        try {
            con = prepareConnection(context, request);
        } catch (IOException e1) {
            return failed(failure(context, e1));
        }

        int responseCode;
        try {
            con.connect();

            // The body is written after connect, and its stream is closed before the response code
            // is read.
            if (request.body.isPresent()) {
                try (OutputStream os = con.getOutputStream()) {
                    request.body.get().writer.write(os);
                }
            }

            responseCode = con.getResponseCode();
            if (isRedirect(responseCode)) {
                throw new HttpRetryException(con.getResponseMessage(), responseCode, con.getHeaderField("Location"));
            }
        } catch (HttpRetryException e1) {
            // This catch must stay ahead of the IOException catch. HttpRetryException extends
            // IOException, so redirects would otherwise become plain failures.
            throw e1;
        } catch (IOException e1) {
            return failed(failure(context, e1));
        }

        // The response is closed whatever the parser does. Parse errors keep their own detail,
        // ResponseException is unwrapped to its cause, and anything else goes to
        // RequestFailure.fromException.
        try (HttpResponse response = new HttpResponse(context, responseCode, con)) {
            return RequestResult.success(context, request.parser.read(response));
        } catch (ResponseParseException e1) {
            return failed(RequestFailure.of(context, e1.getDetail()));
        } catch (ResponseException e1) {
            return failed(failure(context, e1.getException()));
        } catch (Exception e1) {
            return failed(RequestFailure.fromException(context, e1));
        }
    }

    private static RequestFailure failure(RequestContext context, Exception e) {
        return RequestFailure.of(context, FailureDetail.fromException(e));
    }

    private static <T> RequestResult<T> failed(RequestFailure failure) {
        return RequestResult.failure(failure);
    }

    private static HttpURLConnection prepareConnection(RequestContext context, HttpRequest<?> request) throws IOException {
        HttpURLConnection con = openConnection(context.url, request.settings.proxies);
        SslVerification.of(request.settings.sslRequired).apply(con);
        // Redirects come back as 3xx codes, so executeWithRedirects can record the route and issue
        // a new request id per hop.
        con.setInstanceFollowRedirects(false);
        // The connect timeout is fixed at 3000 ms; the read timeout comes from the settings.
        con.setConnectTimeout(3000);
        con.setReadTimeout((int) request.settings.timeout.toMillis());
        con.setUseCaches(false);
        con.setRequestMethod(request.method.name());

        if (request.body.isPresent()) {
            RequestBody body = request.body.get();
            con.setDoOutput(true);
            // Streams the body unbuffered, so the writer must write exactly writer.length() bytes.
            con.setFixedLengthStreamingMode(body.writer.length());
            con.addRequestProperty("Content-Type", body.contentType);
        }
        con.addRequestProperty("X-Request-Id", context.requestId);
        con.addRequestProperty("Accept-Encoding", "gzip");
        // Configured headers are added last. addRequestProperty appends values rather than
        // replacing earlier ones.
        request.settings.headers.forEach(con::addRequestProperty);
        return con;
    }

    /**
     * Only these five codes count as redirects. Others, such as 304, reach the parser as ordinary
     * responses.
     */
    private static boolean isRedirect(int responseCode) {
        return responseCode == 301
            || responseCode == 302
            || responseCode == 303
            || responseCode == 307
            || responseCode == 308;
    }

    /**
     * Each constant builds its own SSLContext once when the enum loads. The constructor flag is
     * allowUntrusted, so REQUIRED passes false.
     */
    @SuppressFBWarnings(
        value = {"SECWHV", "SECWTM"},
        justification = "Using untrusted SSL is an explicit opt-in"
    )
    public enum SslVerification {
        REQUIRED(false), NOT_REQUIRED(true);

        private final SSLSocketFactory socketFactory;
        private final boolean allowUntrusted;
        private static final HostnameVerifier ALLOW_ALL_HOSTNAMES = (hostname, session) -> true;

        static SslVerification of(boolean required) {
            return required ? SslVerification.REQUIRED : SslVerification.NOT_REQUIRED;
        }

        SslVerification(boolean allowUntrusted) {
            this.allowUntrusted = allowUntrusted;
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null trust managers select the platform default, while NOT_REQUIRED supplies a
                // manager whose checks accept any chain. Setup errors are rethrown unchecked
                // during enum initialisation.
                sc.init(null, this.allowUntrusted ? trustAllManagers() : null, null);
                this.socketFactory = sc.getSocketFactory();
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }

        // Plain http connections are left as they are.
        public void apply(HttpURLConnection connection) {
            if (connection instanceof HttpsURLConnection) {
                applyTo((HttpsURLConnection) connection);
            }
        }

        private void applyTo(HttpsURLConnection connection) {
            connection.setSSLSocketFactory(socketFactory);
            // Only NOT_REQUIRED replaces the hostname check; REQUIRED keeps the default verifier.
            if (allowUntrusted) {
                connection.setHostnameVerifier(ALLOW_ALL_HOSTNAMES);
            }
        }

        private static TrustManager[] trustAllManagers() {
            return new TrustManager[]{new X509TrustManager() {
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
            }};
        }
    }

    private static HttpURLConnection openConnection(URL url, List<ProxySettings> proxies) throws IOException {
        // The first proxy in list order whose matches accepts the URL is used. With no match, the
        // connection is direct.
        for (ProxySettings proxy : proxies) {
            if (proxy.matches(url)) {
                return openProxiedConnection(url, proxy);
            }
        }

        return openConnection(url);
    }

    @SuppressFBWarnings(
        value = "SECSSSRFUC",
        justification = "Provided url is controlled"
    )
    private static HttpURLConnection openConnection(URL url) throws IOException {
        // NO_PROXY forces a direct connection and ignores any JVM default proxy selector.
        return asHttpConnection(url.openConnection(Proxy.NO_PROXY));
    }

    @SuppressFBWarnings(
        value = "SECSSSRFUC",
        justification = "Provided url is controlled"
    )
    private static HttpURLConnection openProxiedConnection(URL url, ProxySettings proxy) throws IOException {
        HttpURLConnection connection = asHttpConnection(url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.host, proxy.port))));
        // Basic proxy authorization: the username and password are joined by a colon, then
        // Base64-encoded.
        byte[] base64Creds = Base64.getEncoder().encode((proxy.username + ":" + proxy.password).getBytes());
        connection.addRequestProperty("Proxy-Authorization", "Basic " + new String(base64Creds, StandardCharsets.UTF_8));
        return connection;
    }

    private static HttpURLConnection asHttpConnection(URLConnection connection) {
        // This IllegalStateException is not an IOException, so prepareConnection does not catch it
        // and it propagates out of execute.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IllegalStateException("Expected HttpUrlConnection");
        }

        return (HttpURLConnection) connection;
    }
}
