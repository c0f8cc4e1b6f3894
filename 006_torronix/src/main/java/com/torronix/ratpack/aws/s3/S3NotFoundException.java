/*
 * Thrown when S3 answers an object request with HTTP 404.
 */
package com.torronix.ratpack.aws.s3;

public final class S3NotFoundException extends RuntimeException {
  S3NotFoundException(String message) {
    super(message);
  }
}
