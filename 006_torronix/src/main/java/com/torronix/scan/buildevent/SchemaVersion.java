/*
 * Runtime-kept annotation that tags an event type or field with one required version string, which
 * reflection can read at run time.
 */
package com.torronix.scan.buildevent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Version of the event data schema.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface SchemaVersion {
    String version();
}
