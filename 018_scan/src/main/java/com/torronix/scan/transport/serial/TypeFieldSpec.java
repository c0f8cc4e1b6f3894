/*
 * Holds the cached field list that JsonSerializer keeps for each class, plus two groups of
 * helpers. One reads a single JSON or Smile object of string values into a map. The other looks up
 * services in Gradle's internal service registries for a build or a project.
 */
package com.torronix.scan.transport.serial;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonParser;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.gradle.api.Project;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.invocation.Gradle;
import org.gradle.internal.service.ServiceLookupException;
import org.gradle.internal.service.ServiceRegistry;
import org.gradle.internal.service.UnknownServiceException;

public final class TypeFieldSpec {


  /**
   * Expects the parser to sit just before an object, and the loop stops when nextFieldName returns
   * null at the object end. Values must be strings or null. A repeated key keeps its last value,
   * while LinkedHashMap keeps the position of its first insertion.
   */
  public static Map<String, String> parseStringMap(JsonParser jp) throws IOException {
    JsonToken mapStart = jp.nextToken();
    checkState(mapStart.isStructStart(), "Expected object start");

    Map<String, String> map = new LinkedHashMap<String, String>();
    while (true) {
      String key = jp.nextFieldName();
      if (key == null) {
        break;
      }
      JsonToken value = jp.nextValue();

      switch (value) {
        case VALUE_STRING:
          map.put(key, jp.getValueAsString());
          break;
        case VALUE_NULL:
          map.put(key, null);
          break;
        default:
          throw new IllegalStateException(String.format("Value for key '%s' is not a string (is: %s)", key, value));
      }
    }

    checkState(jp.getCurrentToken().isStructEnd(), "Expected object end");

    return map;
  }

  /**
   * Throws IllegalArgumentException with the given message when the condition is false.
   */
  private static void checkState(boolean statement, String error) {
    if (!statement) {
      throw new IllegalArgumentException(error);
    }
  }

  /**
   * A null typeProperty means no type field is written, and fields arrives already sorted by name
   * from JsonSerializer.
   */
  final String typeProperty;
  final List<Field> fields;

  TypeFieldSpec(String typeProperty, List<Field> fields) {
    this.typeProperty = typeProperty;
    this.fields = fields;
  }

  /**
   * Returns null when the service is absent; the cast fails unless the Gradle object is a
   * GradleInternal.
   */
  public static <T> T lookupService(Gradle gradle, Class<T> serviceType) {
    ServiceRegistry services = ((GradleInternal)gradle).getServices();
    return lookupOrNull(services, serviceType);
  }

  public static <T> T requireService(Gradle gradle, Class<T> serviceType) {
    ServiceRegistry services = ((GradleInternal)gradle).getServices();
    T service = lookupOrNull(services, serviceType);
    if (service != null) {
      return service;
    }
    throw new IllegalStateException("Failed to load service: " + serviceType);
  }

  public static <T> T lookupService(Project project, Class<T> serviceType) {
    ServiceRegistry services = ((ProjectInternal)project).getServices();
    return lookupOrNull(services, serviceType);
  }

  /**
   * Both lookup exceptions map to null, so callers only see absence.
   */
  private static <T> T lookupOrNull(ServiceRegistry services, Class<T> serviceType) {
    try {
      return services.get(serviceType);
    } catch (UnknownServiceException e) {
      return null;
    } catch (ServiceLookupException e) {
      return null;
    }
  }
}
