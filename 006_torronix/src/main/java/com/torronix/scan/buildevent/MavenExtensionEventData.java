package com.torronix.scan.buildevent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to document within which versions of the Maven extension the type is defined.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface MavenExtensionEventData {
    /**
     * The version from which the data is available.
     */
    String since() default "";

    String version() default "";

    /**
     * The version up to which the data is available.
     */
    String until() default "";
}
