/*
 * Runtime-retained, documented marker for fields, parameters and method return values that may be
 * null, carrying optional value and description strings that default to empty.
 */
package com.torronix.scan.eventmodel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Nullable {
    String value() default "";

    String description() default "";
}
