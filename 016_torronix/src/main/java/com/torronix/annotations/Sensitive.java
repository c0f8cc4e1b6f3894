package com.torronix.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a value that holds a secret, such as a key, a password or a query, so it is not logged.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Sensitive {
}
