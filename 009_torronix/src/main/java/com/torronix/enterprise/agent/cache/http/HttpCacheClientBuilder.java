/*
 * Fluent builder contract for HTTP cache clients: every setter returns the builder for chaining,
 * and build turns the collected settings into a client for one server URI.
 */
package com.torronix.enterprise.agent.cache.http;

import com.torronix.scan.agent.http.Headers;
import com.torronix.scan.agent.http.ServerUri;
import com.torronix.scan.agent.common.http.proxy.ProxyConfig;

import java.util.List;

public interface HttpCacheClientBuilder {
    HttpCacheClientBuilder setAllowUntrustedServer(boolean allowUntrustedServer);

    HttpCacheClientBuilder setAllowInsecureProtocol(boolean allowInsecureProtocol);

    HttpCacheClientBuilder setUseExpectContinue(boolean useExpectContinue);

    HttpCacheClientBuilder setProxies(List<ProxyConfig> proxies);

    /**
     * Credentials and a token each choose the authorization scheme; in
     * DefaultHttpCacheClientBuilder the later call wins.
     */
    HttpCacheClientBuilder setCredentials(String username, String password);

    HttpCacheClientBuilder setToken(String token);

    HttpCacheClientBuilder setProjectId(String projectId);

    HttpCacheClientBuilder setUserSpecifiedHeaders(Headers userSpecifiedHeaders);

    HttpCacheClient build(ServerUri serverUri);
}
