package com.torronix.scan.agent.common.headers;

import java.util.Map;

/**
 * The extra HTTP headers the user asked to send with every request to the server.
 */
public interface UserSpecifiedHeadersResolver {
    Map<String, String> resolve();
}
