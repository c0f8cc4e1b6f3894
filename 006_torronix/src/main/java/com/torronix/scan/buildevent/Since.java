/*
 * Annotation that records a version string, plus an optional description and tags, on types and
 * fields.
 */
package com.torronix.scan.buildevent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps the annotation readable through reflection. The description defaults to
 * an empty string and tags to an empty array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface Since {
    String version();

    String description() default "";

    String[] tags() default {};
}
