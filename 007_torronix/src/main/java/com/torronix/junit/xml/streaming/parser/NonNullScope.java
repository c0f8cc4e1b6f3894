/*
 * Carries the NonNullApi annotation on an empty package-private interface for this package.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.nullability.NonNullApi;

@NonNullApi
interface NonNullScope {}
