/*
 * Guice binding annotation marking the ObjectMapper used to parse config, apart from any
 * unqualified ObjectMapper binding.
 */
package com.torronix.ratpack.config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ObjectMapperQualifier {
}
