package com.torronix.scan.eventmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The range of plugin versions that an event type or field applies to. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@Documented
public @interface PluginVersion {

    /** The lower bound of the plugin version range. */
    String since() default "";

    /** The short form of since, as in @PluginVersion("2.1"). */
    String value() default "";

    /** The upper bound of the plugin version range, empty when there is none. */
    String until() default "";

}
