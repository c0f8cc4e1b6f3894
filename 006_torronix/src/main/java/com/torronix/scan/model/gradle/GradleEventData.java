/*
 * Runtime-retained annotation for types and fields that carries a required since version and an
 * optional until version.
 */
package com.torronix.scan.model.gradle;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gradle versions that produce the event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface GradleEventData {
    String since();

    // Optional because it has a default, whereas since must always be given.
    String until() default "";
}
