/*
 * Writes values through a Jackson JsonGenerator. Strings, enums, Long, Integer, Boolean,
 * collections and maps are written directly, and any other value becomes an object built from its
 * public instance fields. For each such class the field list is found by reflection once, sorted
 * by name and cached as a TypeFieldSpec. writeObject then emits the optional type property and
 * recurses through writeValue for each field value.
 */
package com.torronix.scan.transport.serial;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class JsonSerializer {
  /**
   * Keyed by class identity and filled only for classes that go through the reflective path.
   */
  private final Map<Class<?>, TypeFieldSpec> specCache = new IdentityHashMap<Class<?>, TypeFieldSpec>();

  public void writeValue(Object value, JsonGenerator jsonGenerator) throws IOException {
    if (value == null) {
      jsonGenerator.writeNull();
      return;
    }

    // The cache is checked first, but it never holds String, enum or the other direct types, so
    // those values still reach their own branches.
    TypeFieldSpec fieldSpec = specCache.get(value.getClass());
    if (fieldSpec != null) {
      writeObject(value, fieldSpec, jsonGenerator);
      return;
    }

    if (value instanceof String) {
      jsonGenerator.writeString((String)value);
      return;
    }

    if (value instanceof Enum) {
      jsonGenerator.writeString(((Enum)value).name());
      return;
    }

    // Only Long and Integer are written as numbers; other boxed numbers fall through to the
    // reflective path.
    if (value instanceof Long) {
      jsonGenerator.writeNumber((Long)value);
      return;
    }

    if (value instanceof Integer) {
      jsonGenerator.writeNumber((Integer)value);
      return;
    }

    if (value instanceof Boolean) {
      jsonGenerator.writeBoolean((Boolean) value);
      return;
    }

    if (value instanceof Collection) {
      jsonGenerator.writeStartArray();
      Collection<?> collectionValue = (Collection<?>) value;
      for (Object v : collectionValue) {
        writeValue(v, jsonGenerator);
      }
      jsonGenerator.writeEndArray();
      return;
    }

    if (value instanceof Map) {
      jsonGenerator.writeStartObject();
      Map<?, ?> mapValue = (Map<?, ?>) value;
      for (Map.Entry<?, ?> entry: mapValue.entrySet()) {
        // Keys are written with toString, so a key of 5 becomes the field name "5".
        jsonGenerator.writeFieldName(entry.getKey().toString());
        writeValue(entry.getValue(), jsonGenerator);
      }
      jsonGenerator.writeEndObject();
      return;
    }

    // serialize complex types
    JsonTypeInfo fieldsSpec = value.getClass().getAnnotation(JsonTypeInfo.class);
    // An annotation on the class itself wins; otherwise only directly implemented interfaces are
    // searched, and two annotated interfaces are rejected.
    if (fieldsSpec == null) {
      for (Class<?> c : value.getClass().getInterfaces()) {
        if (c.isAnnotationPresent(JsonTypeInfo.class)) {
          if (fieldsSpec == null) {
            fieldsSpec = c.getAnnotation(JsonTypeInfo.class);
          } else {
            throw new IllegalStateException("JsonTypeInfo is declared in more than one implemented interface for class " + value.getClass().getSimpleName());
          }
        }
      }
    }
    String typeProperty = null;
    if (fieldsSpec != null) {
      final JsonTypeInfo.Id id = fieldsSpec.use();
      if (!id.equals(JsonTypeInfo.Id.NAME)) {
        throw new IllegalStateException("JsonTypeInfo id strategy must be NAME, found: " + id);
      }
      // If the property is "type", writeObject later writes an instance of class Foo with
      // "type":"Foo", using the simple class name.
      typeProperty = fieldsSpec.property();
    }

    // only consider public fields

    List<Field> sortedFields = new ArrayList<Field>(value.getClass().getFields().length);
    // getFields includes inherited public fields; static and synthetic ones are left out.
    for (Field f : value.getClass().getFields()) {
      if (!f.isSynthetic() && !Modifier.isStatic(f.getModifiers())) {
        sortedFields.add(f);
      }
    }
    // Sorting by name fixes the output order, so fields declared as b then a are written as a then
    // b.
    Collections.sort(sortedFields, FIELD_ORDER);

    fieldSpec = new TypeFieldSpec(typeProperty, sortedFields);
    specCache.put(value.getClass(), fieldSpec);
    writeObject(value, fieldSpec, jsonGenerator);
  }

  private void writeObject(Object value, TypeFieldSpec fieldSpec, JsonGenerator jsonGenerator) throws IOException {
    jsonGenerator.writeStartObject();
    if (fieldSpec.typeProperty != null) {
      jsonGenerator.writeStringField(fieldSpec.typeProperty, value.getClass().getSimpleName());
    }

    for (Field field : fieldSpec.fields) {
      try {
        // do not emit null properties
        Object v = field.get(value);
        if (v == null) {
          continue;
        }

        // do not write out false primitive booleans
        if (field.getType().isPrimitive() && Boolean.FALSE.equals(v)) {
          continue;
        }

        jsonGenerator.writeFieldName(field.getName());
        writeValue(v, jsonGenerator);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    }

    jsonGenerator.writeEndObject();
  }


  private static final Comparator<Field> FIELD_ORDER = new FieldNameComparator();
}
