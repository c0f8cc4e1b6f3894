/*
 * Holds the endpoint base URL and the access and secret keys used to sign one S3 request.
 */
package com.torronix.ratpack.aws.s3;

import java.net.URI;

public final class S3Connection {

  public final URI baseUrl;
  public final String accessKey;
  public final String secretKey;

  public S3Connection(URI baseUrl, String accessKey, String secretKey) {
    this.baseUrl = baseUrl;
    this.accessKey = accessKey;
    this.secretKey = secretKey;
  }
}
