package com.torronix.ratpack.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>This annotation is used to bind a class as configuration. If we add
 * this annotation to a POJO, we may bind it to configuration using {@link
 * ConfigBinder#bindConfigClass} in a Guice module.
 * The POJO may then be declared as a dependency using {@link javax.inject.Inject}.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigPath {

  /**
   * <p>JSON pointer to the root of the configuration as used in the JSON
   * configuration
   *
   * @return The JSON pointer
   */
  String value();

}
