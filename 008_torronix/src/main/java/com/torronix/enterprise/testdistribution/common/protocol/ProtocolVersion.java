package com.torronix.enterprise.testdistribution.common.protocol;

/**
 * The versions of the test distribution protocol; a client and the broker agree on one in the
 * frame header, and each version has its own set of codecs.
 */
public enum ProtocolVersion {
    V1,
    V2
}
