/*
 * Sends signed S3 object requests through Ratpack's HttpClient. Put, copy and get each build a
 * path-style URI from the connection's base URL plus the encoded bucket and object names, then
 * pass it to send with a method, credentials, extra headers and a body. send adds the host,
 * timestamp and body-hash headers, merges in the extra headers, asks sign for an AWS Signature V4
 * Authorization value over all of them, and turns 404 and every other non-200 status into an
 * exception. The injected config supplies only the timeouts; the endpoint and credentials come
 * with each request.
 */
package com.torronix.ratpack.aws.s3;

import com.google.common.collect.ImmutableMap;
import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.http.HttpMethod;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.MutableHeaders;
import ratpack.http.client.HttpClient;
import ratpack.http.client.ReceivedResponse;

import uk.co.lucasweb.aws.v4.signer.HttpRequest;
import uk.co.lucasweb.aws.v4.signer.Signer;
import uk.co.lucasweb.aws.v4.signer.credentials.AwsCredentials;
import uk.co.lucasweb.aws.v4.signer.encoding.URLEncoding;

@Singleton
public final class S3ClientImpl implements S3Operations {
  private static final Logger log = LoggerFactory.getLogger(S3ClientImpl.class);
  /**
   * Formats the x-amz-date value as year, month, day, a literal T, hours, minutes, seconds and a
   * literal Z. The UTC override zone converts ZonedDateTime.now(), which is in the system zone, so
   * the Z suffix is true.
   */
  private static final DateTimeFormatter amzDateFormat = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneId.of("UTC"));
  private static final String COPY_SOURCE_HEADER = "x-amz-copy-source";
  private static final String AMZ_DATE_HEADER = "x-amz-date";
  private static final String CONTENT_SHA256_HEADER = "x-amz-content-sha256";
  private static final String CONTENT_MD5_HEADER = "Content-MD5";

  private final AwsS3ClientConfig config;
  private final HttpClient httpClient;

  @Inject
  public S3ClientImpl(AwsS3ClientConfig config, HttpClient httpClient) {
    this.config = config;
    this.httpClient = httpClient;
  }

  @Override
  public Operation putObject(PutObjectRequest putObjectRequest) {
    URI uri = HttpUrlBuilder.base(putObjectRequest.connection.baseUrl)
      .encodedPath(URLEncoding.encodePath(putObjectRequest.bucketName))
      .encodedPath(URLEncoding.encodePath(putObjectRequest.objectName))
      .build();

    Promise<ReceivedResponse> response =
      send(
        uri,
        HttpMethod.PUT,
        new AwsCredentials(putObjectRequest.connection.accessKey, putObjectRequest.connection.secretKey),
        ImmutableMap.of(CONTENT_MD5_HEADER, BaseEncoding.base64().encode(Hashing.md5().hashBytes(putObjectRequest.content).asBytes())),
        putObjectRequest.content);

    return response.timeResult((result, duration) -> {
      if (result.isSuccess()) {
        log.info("S3 object created in {}ms", duration.toMillis());
      }
    }).operation();
  }

  @Override
  public Operation copyObject(CopyObjectRequest copyObjectRequest) {
    URI uri = HttpUrlBuilder.base(copyObjectRequest.connection.baseUrl)
      .encodedPath(URLEncoding.encodePath(copyObjectRequest.destinationBucketName))
      .encodedPath(URLEncoding.encodePath(copyObjectRequest.destinationObjectName))
      .build();

    Promise<ReceivedResponse> response =
      send(
        uri,
        HttpMethod.PUT,
        new AwsCredentials(copyObjectRequest.connection.accessKey, copyObjectRequest.connection.secretKey),
        ImmutableMap.of(COPY_SOURCE_HEADER, "/" + URLEncoding.encodePath(copyObjectRequest.sourceBucketName) + "/" + URLEncoding.encodePath(copyObjectRequest.sourceObjectName)),
        "".getBytes(StandardCharsets.ISO_8859_1));

    // timeResult only adds logging on success. A failure raised in send still fails the returned
    // Operation.
    return response.timeResult((result, duration) -> {
      if (result.isSuccess()) {
        log.info("S3 object copied in {}ms", duration.toMillis());
      }
    }).operation();
  }

  @Override
  public Promise<ByteBuf> getObject(GetObjectRequest getObjectRequest) {
    URI uri = HttpUrlBuilder.base(getObjectRequest.connection.baseUrl)
      .encodedPath(URLEncoding.encodePath(getObjectRequest.bucketName))
      .encodedPath(URLEncoding.encodePath(getObjectRequest.objectName))
      .build();

    Promise<ReceivedResponse> response =
      send(
        uri,
        HttpMethod.GET,
        new AwsCredentials(getObjectRequest.connection.accessKey, getObjectRequest.connection.secretKey),
        ImmutableMap.of(),
        "".getBytes(StandardCharsets.ISO_8859_1));

    // A non-200 response has already failed in send, so only a 200 body reaches this map.
    return response.map(r -> r.getBody().getBuffer());
  }

  private Promise<ReceivedResponse> send(final URI uri, HttpMethod httpMethod, final AwsCredentials awsCredentials, Map<String, String> requestSpecificHeaders, byte[] content) {
    // Lowercase hex SHA-256 of the body, 64 characters long. The same string goes into the
    // x-amz-content-sha256 header and into the signature, so both must come from this one
    // computation.
    String contentSha256 = Hashing.sha256().hashBytes(content).toString();

    return httpClient.request(uri, requestSpec -> {
      requestSpec
        .method(httpMethod)
        .readTimeout(config.readTimeout)
        .connectTimeout(config.connectionTimeout)
        .getBody().bytes(content);

      // Host, date and content hash are added before signing so the signer sees and covers them.
      // The timestamp is taken when the request spec is built.
      requestSpec
        .headers(h ->
          h.add(HttpHeaderNames.HOST, uri.getHost())
            .add(AMZ_DATE_HEADER, amzDateFormat.format(ZonedDateTime.now()))
            .add(CONTENT_SHA256_HEADER, contentSha256));

      // Request-specific headers such as Content-MD5 or the copy source are added before sign, so
      // the signature covers them too.
      requestSpecificHeaders.forEach((name, value) -> requestSpec.getHeaders().add(name, value));

      String signature = sign(httpMethod, uri, awsCredentials, requestSpec.getHeaders(), contentSha256);
      // Authorization is added last because it carries the signature computed over every header
      // added above.
      requestSpec.getHeaders().add(HttpHeaderNames.AUTHORIZATION, signature);
    }).next(response -> {
      // Only 200 counts as success. A 404 becomes S3NotFoundException; any other status, such as
      // 403, becomes S3ResponseException carrying the status and the response text.
      if (response.getStatusCode() == HttpResponseStatus.NOT_FOUND.code()) {
        throw new S3NotFoundException("The specified key does not exist.");
      } else if (response.getStatusCode() != HttpResponseStatus.OK.code()) {
        throw new S3ResponseException("Unexpected response status from S3, status: " + response.getStatusCode() + ", message: " + response.getBody().getText());
      }
    });
  }

  /**
   * Builds the V4 signature from the method, the path, every current header and the precomputed
   * body hash, using the request's credentials.
   */
  private String sign(HttpMethod httpMethod, URI uri, AwsCredentials awsCredentials, MutableHeaders headers, String contentSha256) {
    // Only the path is signed. The URIs built here carry no query string. The signer encodes the
    // path itself, so it is given the decoded path.
    HttpRequest httpReq = new HttpRequest(httpMethod.getName(), uri.getPath());

    Signer.Builder signerBuilder = Signer.builder().awsCredentials(awsCredentials);
    // Each header name is passed with its values from the multi-value view, so the signed headers
    // match the headers that are sent.
    headers.asMultiValueMap().forEach(signerBuilder::header);

    return signerBuilder.buildS3(httpReq, contentSha256).getSignature();
  }
}
