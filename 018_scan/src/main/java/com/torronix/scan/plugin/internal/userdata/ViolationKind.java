/*
 * Why an entry was rejected: count cap reached, name too long, or value too long.
 */
package com.torronix.scan.plugin.internal.userdata;

public enum ViolationKind {
    OVER_MAX, TOO_LONG_NAME, TOO_LONG_VALUE
}
