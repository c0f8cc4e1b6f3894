/*
 * Marks an event type or field with the range of Maven versions that produce it, readable by
 * reflection at run time.
 */
package com.torronix.scan.eventmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maven versions that produce the event.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface MavenVersion {
    String since() default "";

    String until() default "";
}
