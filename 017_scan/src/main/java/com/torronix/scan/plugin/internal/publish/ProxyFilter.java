/*
 * Tests whether a proxy candidate applies to the given server connection spec.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.finish.proxy.ProxyCandidate;

public interface ProxyFilter {

    boolean matches(ConnectionSpec serverSpec, ProxyCandidate proxyCandidate);
}
