/*
 * X509 trust manager that performs no checks: client and server certificate checks return without
 * throwing, and getAcceptedIssuers returns null.
 */
package com.torronix.scan.transport.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {

  public final X509Certificate[] getAcceptedIssuers() {
    return null;
  }

  public final void checkClientTrusted(X509Certificate[] arg0, String arg1) {
  }

  public final void checkServerTrusted(X509Certificate[] arg0, String arg1) {
  }
}
