/*
 * Runtime annotation on a type listing the groups ValidationSupport validates against when
 * validateOrThrow is given no explicit groups.
 */
package com.torronix.ratpack.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies validation groups for a type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
public @interface ValidationGroups {
    Class<?>[] groups();
}
