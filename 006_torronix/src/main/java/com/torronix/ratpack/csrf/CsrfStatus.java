/*
 * Result of checking a submitted CSRF value against the session token.
 */
package com.torronix.ratpack.csrf;

public enum CsrfStatus {
    ACCEPTED,
    REJECTED,
    EXPIRED
}
