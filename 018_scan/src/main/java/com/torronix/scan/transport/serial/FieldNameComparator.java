/*
 * Orders reflected fields by name with String.compareTo, giving a case-sensitive lexicographic
 * order.
 */
package com.torronix.scan.transport.serial;

import java.lang.reflect.Field;
import java.util.Comparator;

final class FieldNameComparator implements Comparator<Field> {

  public final int compare(Field f1, Field f2) {
    return f1.getName().compareTo(f2.getName());
  }

}
