package com.torronix.scan.transport.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Configuration for a TLS (or SSL) socket.
 * Each configuration has a SSL socket factory and an option to disable peer verification.
 * Each configuration is created lazily and then cached.
 */
public final class TlsSocketConfig {

  private static TlsSocketConfig TRUST_ALL_INSTANCE;
  private static TlsSocketConfig STRICT_INSTANCE;

  private final boolean trustAll;
  private final SSLSocketFactory socketFactory;

  public static TlsSocketConfig trustAllConfig() {
    if (TRUST_ALL_INSTANCE == null) {
      TRUST_ALL_INSTANCE = new TlsSocketConfig(true);
    }
    return TRUST_ALL_INSTANCE;
  }

  public static TlsSocketConfig strictConfig() {
    if (STRICT_INSTANCE == null) {
      STRICT_INSTANCE = new TlsSocketConfig(false);
    }
    return STRICT_INSTANCE;
  }

  private TlsSocketConfig(boolean trustAll) {
    try {
      this.trustAll = trustAll;
      SSLContext sslcontext = SSLContext.getInstance("TLS");
      sslcontext.init(null, this.trustAll ? trustManagers : null, null);
      this.socketFactory = sslcontext.getSocketFactory();
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw TlsSocketConfig.<RuntimeException>sneakyThrow(e);
    }
  }

  public void apply(HttpsURLConnection conn) {
    conn.setSSLSocketFactory(socketFactory);
    if (trustAll) {
      conn.setHostnameVerifier(hostnameVerifier);
    }
  }

  // rethrows a checked exception unchanged, without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static final TrustManager[] trustManagers = { new TrustAllManager() };

  private static final HostnameVerifier hostnameVerifier = new AllowAllHostnameVerifier();
}
