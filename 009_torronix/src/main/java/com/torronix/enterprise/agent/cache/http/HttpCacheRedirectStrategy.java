package com.torronix.enterprise.agent.cache.http;

import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.HttpResponse;
import com.torronix.scan.plugin.internal.dep.org.apache.http.ProtocolException;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.HttpUriRequest;
import com.torronix.scan.plugin.internal.dep.org.apache.http.client.methods.RequestBuilder;
import com.torronix.scan.plugin.internal.dep.org.apache.http.impl.client.DefaultRedirectStrategy;
import com.torronix.scan.plugin.internal.dep.org.apache.http.protocol.HttpContext;

import java.net.URI;
import java.util.function.BiFunction;

/**
 * Follows redirects of cache loads and stores with the same method and body, up to maxRedirects
 * per request, and never to plain HTTP unless it is allowed.
 */
final class HttpCacheRedirectStrategy extends DefaultRedirectStrategy {

    /**
     * The counter lives in the request's HttpContext, so it is counted per execution and not
     * across requests.
     */
    private static final String REDIRECT_COUNT = "cache.redirect.count";

    private final boolean allowInsecureProtocol;
    private final int maxRedirects;
    private final BiFunction<String, Throwable, ? extends RuntimeException> exceptionFactory;

    HttpCacheRedirectStrategy(boolean allowInsecureProtocol, int maxRedirects, BiFunction<String, Throwable, ? extends RuntimeException> exceptionFactory) {
        // PUT is added to the redirectable methods, so stores follow redirects too.
        super(new String[]{"GET", "HEAD", "PUT"});
        this.allowInsecureProtocol = allowInsecureProtocol;
        this.maxRedirects = maxRedirects;
        this.exceptionFactory = exceptionFactory;
    }

    @Override
    public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        Integer count = (Integer) context.getAttribute(REDIRECT_COUNT);
        // The first redirect finds no count and becomes 1. With maxRedirects 3, the fourth
        // redirect reaches 4 and throws; with 0, the first redirect is refused.
        int redirects = count == null ? 1 : count + 1;
        if (redirects > maxRedirects) {
            throw exceptionFactory.apply("Too many redirects (more than " + maxRedirects + ") for " + request.getRequestLine().getUri(), null);
        }
        // Stored before the target is checked, so a denied target still counts.
        context.setAttribute(REDIRECT_COUNT, redirects);
        URI target = getLocationURI(request, response, context);
        // Checks the resolved Location target, so a relative location inherits the request's
        // scheme.
        if (!allowInsecureProtocol && InsecureProtocolCheck.isInsecure(target.getScheme(), target.getHost())) {
            throw exceptionFactory.apply(String.format("Redirect to %s denied due to use of unencrypted HTTP protocol (use allowInsecureProtocol setting to allow)", InsecureProtocolCheck.describe(target)), null);
        }
        // The copy keeps the method, headers and entity, so a redirected PUT resends its body;
        // this is why the body entity is repeatable.
        return RequestBuilder.copy(request).setUri(target).build();
    }
}
