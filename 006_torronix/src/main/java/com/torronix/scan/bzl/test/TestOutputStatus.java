/*
 * Declares seven plain status constants, with no fields, methods or version annotations.
 */
package com.torronix.scan.bzl.test;

public enum TestOutputStatus {
    SKIPPED_DUE_TO_FROM_CACHE,
    PROCESSED,
    NO_TEST_XML_OUTPUT_FROM_ATTEMPT,
    TEST_XML_OUTPUT_NOT_UPLOADED,
    TEST_XML_OUTPUT_NOT_FOUND,
    ACCESS_ERROR,
    PARSE_ERROR;

}
