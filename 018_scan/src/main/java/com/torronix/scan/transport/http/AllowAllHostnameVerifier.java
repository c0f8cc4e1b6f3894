/*
 * Hostname verifier that accepts any hostname for any TLS session by returning true.
 */
package com.torronix.scan.transport.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

  public final boolean verify(String hostname, SSLSession session) {
    return true;
  }
}
