/*
 * Uploads a payload by HTTP POST and turns the server's reply into a BuildScanData result. post
 * runs a redirect loop around postOnce. postOnce opens one connection, applies the TLS config,
 * streams the payload at a fixed length and sorts the response by status and content type.
 * Redirects come back from postOnce as HttpRetryException so post can retry at the new location,
 * while I/O failures become error results. readAck decodes the acknowledgement body and readFully
 * reads error text.
 */
package com.torronix.scan.transport.http;

import com.torronix.scan.plugin.internal.capture.BuildScanData;
import com.torronix.scan.plugin.internal.capture.android.HttpResponseInfo;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonParser;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.dataformat.smile.SmileFactory;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.gradle.internal.classpath.Instrumented;

public final class BuildScanUploader {
  /**
   * Makes at most five attempts, and each attempt gets a fresh X-Request-ID and writes the payload
   * again, so writeTo must cope with repeated calls. For example, one redirect to another host
   * means the second pass posts there and returns that result.
   */
  public static BuildScanData post(URL serverUrl, boolean trustAllSslCertificates, Map<String, String> httpHeaders, UploadPayload uploadPayload) {
    // handle up to 5 redirects
    String requestId = null;
    URL currentUrl = serverUrl;
    for (int i = 0; i < 5; i++) {
      requestId = UUID.randomUUID().toString();
      try {
        return postOnce(currentUrl, trustAllSslCertificates, requestId, httpHeaders, uploadPayload);
      } catch (HttpRetryException e) {
        String newLoc = e.getLocation();
        if (newLoc == null) {
          return BuildScanData.ofError(requestId, currentUrl.toString(), new IOException("Response was a redirect without a location header"));
        } else {
          try {
            currentUrl = new URL(newLoc);
          } catch (MalformedURLException e1) {
            return BuildScanData.ofError(requestId, currentUrl.toString(), e1);
          }
        }
      }
    }
    // Reached only when all five attempts were redirected; the message names the original URL
    // while the result carries the last one tried.
    return BuildScanData.ofError(requestId, currentUrl.toString(), new IOException("maximum number of redirects reached following " + serverUrl.toString()));
  }

  /**
   * Performs a single upload. Redirect statuses are rethrown as HttpRetryException for post to
   * follow and IOExceptions become error results, while runtime exceptions such as the one for a
   * non-HTTP URL propagate out of the method.
   */
  private static BuildScanData postOnce(URL serverUrl, boolean trustAllSslCertificates, String requestId, Map<String, String> httpHeaders, UploadPayload uploadPayload) throws HttpRetryException {
    HttpURLConnection conn = null;
    String serverUrlString = serverUrl.toString();

    try {
      URLConnection uc = serverUrl.openConnection();
      if (!(uc instanceof HttpURLConnection)) {
        throw new IllegalArgumentException("Build scan server endpoint must be a HTTP(S) URL (value: " + serverUrlString + ")");
      }
      conn = (HttpURLConnection) uc;

      TlsSocketConfig config = trustAllSslCertificates ? TlsSocketConfig.trustAllConfig() : TlsSocketConfig.strictConfig();
      if (conn instanceof HttpsURLConnection) {
        config.apply((HttpsURLConnection) conn);
      }
      // With fixed-length streaming enabled, HttpURLConnection does not follow redirects itself
      // and throws HttpRetryException when the response is read, which the catch below passes on
      // to post.
      conn.setInstanceFollowRedirects(true);
      // Timeouts in milliseconds come from system properties, defaulting to 3000 for connecting
      // and 30000 for reading; a non-numeric value throws NumberFormatException.
      conn.setConnectTimeout(Integer.valueOf(Instrumented.systemProperty("com.torronix.scans.timeout.connect", "3000", "com.torronix.scan.a.a.a.a")));
      conn.setReadTimeout(Integer.valueOf(Instrumented.systemProperty("com.torronix.scans.timeout.read", "30000", "com.torronix.scan.a.a.a.a")));
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");

      // The length must equal what writeTo produces, because the body is streamed without
      // buffering.
      conn.setFixedLengthStreamingMode(uploadPayload.getContentLength());
      conn.addRequestProperty("X-Request-ID", requestId);
      conn.addRequestProperty("Content-Type", "application/vnd.gradle.scan");

      for (Map.Entry<String, String> e : httpHeaders.entrySet()) {
        conn.addRequestProperty(e.getKey(), e.getValue());
      }

      conn.connect();
      OutputStream out = conn.getOutputStream();
      try {
        uploadPayload.writeTo(out);
      } finally {
        out.close();
      }

      // read HTTP response
      int responseCode = conn.getResponseCode();
      // 301, 302, 303, 307 and 308 are handed back to post, which turns a missing Location header
      // into an error result.
      if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
          || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
          || responseCode == HttpURLConnection.HTTP_SEE_OTHER
          || responseCode == 307
          || responseCode == 308) {
        throw new HttpRetryException(conn.getResponseMessage(), responseCode, conn.getHeaderField("Location"));
      } else {
        // Parameters are dropped before comparing, so "application/vnd.gradle.scan-ack; charset=x"
        // still matches the ack type.
        String contentType = conn.getContentType() != null ? conn.getContentType().split(";")[0].trim() : null;
        if ("application/vnd.gradle.scan-ack".equals(contentType)) {
          return readAck(requestId, serverUrlString, conn);
        } else if ("text/vnd.gradle.scan-error".equals(contentType)) {
          // Error replies carry plain text, which is read from the error stream as UTF-8.
          return BuildScanData.ofMessage(requestId, serverUrlString, readFully(conn.getErrorStream()));
        } else {
          // Any other reply is recorded only by its status, full Content-Type and Server header,
          // and the body is not read.
          return BuildScanData.ofResponse(requestId, serverUrlString, new HttpResponseInfo(conn.getResponseCode(), conn.getContentType(), conn.getHeaderField("Server")));
        }
      }
    } catch (HttpRetryException e) {
      throw e;
    } catch (IOException e) {
      return BuildScanData.ofError(requestId, serverUrlString, e);
    } finally {
      // Runs for every outcome, including the rethrown redirect, so each attempt releases its
      // connection.
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * Decodes a gzip-compressed Smile object of string values. id and scanUrl are required and raise
   * IllegalStateException when absent, while message may be null.
   */
  private static BuildScanData readAck(String requestId, String serverUrlString, HttpURLConnection conn) throws IOException {
    InputStream inputStream = new GZIPInputStream(conn.getInputStream());
    JsonParser jp = new SmileFactory().createParser(inputStream);
    try {
      Map<String, String> ack = TypeFieldSpec.parseStringMap(jp);
      final String id = ack.get("id");
      if (id == null) {
        throw new IllegalStateException("Response from the build scan server did not include 'id' key");
      }
      final String scanUrl = ack.get("scanUrl");
      if (scanUrl == null) {
        throw new IllegalStateException("Response from the build scan server did not include 'scanUrl' key");
      }
      return BuildScanData.of(requestId, serverUrlString, id, scanUrl, ack.get("message"));
    } finally {
      inputStream.close();
      jp.close();
    }
  }

  /**
   * Copies the stream in 4096-byte chunks until read signals end of stream, then decodes the bytes
   * as UTF-8.
   */
  private static String readFully(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toString(UTF8_CHARSET.name());
  }

  private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
}
