/*
 * Obtains a token for a payload of the given size over a connection, optionally presenting an
 * access key.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.client.model.token.TokenResponse;

import java.util.Optional;

public interface TokenRequester {

    RequestResult<TokenResponse> requestToken(ConnectionSpec connectionSpec, long payloadSize, Optional<String> accessKey);
}
