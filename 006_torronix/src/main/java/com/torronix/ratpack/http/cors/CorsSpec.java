package com.torronix.ratpack.http.cors;

import java.util.Set;

import ratpack.http.HttpMethod;

/**
 * What a CORS handler allows; see {@link Cors#create}.
 */
public interface CorsSpec {

    /**
     * Origins allowed to call; "*" allows every origin.
     */
    CorsSpec allowOrigins(Set<String> origins);

    /**
     * Request headers allowed; "*" allows every header.
     */
    CorsSpec allowHeaders(Set<String> headers);

    CorsSpec allowMethods(Set<HttpMethod> methods);

    CorsSpec allowCredentials(boolean allow);

    /**
     * Whether any origin may call with a bearer token.
     */
    CorsSpec allowAuthorization(boolean allow);
}
