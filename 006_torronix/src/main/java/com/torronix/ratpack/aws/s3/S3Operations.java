/*
 * Declares three S3 calls: store bytes, copy an object and read an object. Each takes an immutable
 * request holder that bundles the connection with bucket and object names. Put and copy complete
 * as Operations with no value, while get yields the object body as a Netty buffer. The holders
 * perform no checks, so null or empty names pass straight through to the implementation.
 */
package com.torronix.ratpack.aws.s3;

import io.netty.buffer.ByteBuf;

import ratpack.exec.Operation;
import ratpack.exec.Promise;

public interface S3Operations {

  Operation putObject(PutObjectRequest putObjectRequest);

  Operation copyObject(CopyObjectRequest copyObjectRequest);

  Promise<ByteBuf> getObject(GetObjectRequest getObjectRequest);

  final class PutObjectRequest {

    public final S3Connection connection;
    public final String bucketName;
    public final String objectName;
    /**
     * The array is stored as given, not copied, so changes the caller makes later are seen by the
     * request.
     */
    public final byte[] content;

    public PutObjectRequest(S3Connection connection, String bucketName, String objectName, byte[] content) {
      this.connection = connection;
      this.bucketName = bucketName;
      this.objectName = objectName;
      this.content = content;
    }
  }

  /**
   * The destination becomes the request URI path, and the source is sent in a header. The
   * constructor takes the destination first and the source second.
   */
  final class CopyObjectRequest {
    public final S3Connection connection;
    public final String destinationBucketName;
    public final String destinationObjectName;

    public final String sourceBucketName;
    public final String sourceObjectName;

    public CopyObjectRequest(S3Connection connection, String destinationBucketName, String destinationObjectName, String sourceBucketName, String sourceObjectName) {
      this.connection = connection;
      this.destinationBucketName = destinationBucketName;
      this.destinationObjectName = destinationObjectName;

      this.sourceBucketName = sourceBucketName;
      this.sourceObjectName = sourceObjectName;
    }
  }

  final class GetObjectRequest {
    public final S3Connection connection;
    public final String bucketName;
    public final String objectName;

    public GetObjectRequest(S3Connection connection, String bucketName, String objectName) {
      this.connection = connection;
      this.bucketName = bucketName;
      this.objectName = objectName;
    }
  }
}
