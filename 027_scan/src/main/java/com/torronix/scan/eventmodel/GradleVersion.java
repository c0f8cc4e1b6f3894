package com.torronix.scan.eventmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the Gradle versions that an event is emitted from.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
@Documented
public @interface GradleVersion {
    /**
     * The first Gradle Version from which this event is emitted.
     */
    String since() default "";

    /** The short form of since, as in @GradleVersion("4.0"). */
    String value() default "";

    /**
     * The last Gradle Version from which this event is emitted.
     */
    String until() default "";

    // Versions inside the since/until range that do not emit the event, such as 2.9 for the
    // settings events.
    String[] except() default {};
}
