/*
 * Runtime-retained annotation on types and fields with two version strings, which reflection can
 * read.
 */
package com.torronix.scan.model.gradle;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gradle plugin versions that capture the event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface GradlePluginEventData {
    // Required, because the annotation gives no default for it, unlike until.
    String since();

    String until() default "";
}
