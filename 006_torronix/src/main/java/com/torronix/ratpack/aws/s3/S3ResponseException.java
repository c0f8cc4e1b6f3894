/*
 * Thrown when S3 answers with any status other than 200 or 404.
 */
package com.torronix.ratpack.aws.s3;

public final class S3ResponseException extends RuntimeException {
  S3ResponseException(String message) {
    super(message);
  }
}
