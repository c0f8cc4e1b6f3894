/*
 * Two mutable public durations with defaults: sixty seconds to read and ten to connect.
 */
package com.torronix.ratpack.aws.s3;

import com.torronix.obfuscation.KeepNameAndProperties;

import java.time.Duration;

/**
 * Timeouts of the S3 client's requests.
 */
@KeepNameAndProperties
public final class AwsS3ClientConfig {

    public Duration readTimeout = Duration.ofSeconds(60);
    public Duration connectionTimeout = Duration.ofSeconds(10);
}
