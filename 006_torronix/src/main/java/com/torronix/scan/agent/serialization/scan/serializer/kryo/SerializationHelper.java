/*
 * Provides the static write primitives the event serializers share: header bytes, presence tests
 * that feed header bits, integers in fixed and optimized forms, byte arrays, back-referenced
 * strings, enums, and lists and maps preceded by a null bitmap. Header writers return the value
 * they emit, so callers can test bits on exactly what went out. Several methods only delegate to
 * others, so the encoding each one produces is the one of the method it calls. Readers elsewhere
 * must mirror each call in kind and order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.util.number.IntUtils;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.agent.serialization.text.StringEscaper;
import com.torronix.scan.model.Describe;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

public class SerializationHelper {

  static byte writeByte(byte value, ScanOutput output) {
    output.writeByte(value);
    return value;
  }

  /**
   * A header of up to 8 bits held in a short is still written as one byte.
   */
  static short writeByte(short value, ScanOutput output) {
    output.writeByte(value);
    return value;
  }

  /**
   * The cast keeps only the low 8 bits, so header 0x0105 is written as 0x05; headers passed here
   * must fit in 8 bits.
   */
  static byte writeBitSet(short header, ScanOutput output) {
    return writeByte((byte) header, output);
  }

  static short writeShort(short value, ScanOutput output) {
    output.writeShort(value);
    return value;
  }

  static boolean isTrue(boolean value) {
    return value;
  }

  /**
   * This boolean overload returns its argument unchanged, so true marks the field and false leaves
   * its bit unmarked.
   */
  static boolean isNonZero(boolean value) {
    return value;
  }

  static boolean isNonZero(int value) {
    return value != 0;
  }

  static boolean isNonZero(long value) {
    return value != 0;
  }

  /**
   * The isNonEmpty overloads dereference their argument and throw NullPointerException on null;
   * isEmpty, hasElements and isDefault are the forms that accept null.
   */
  static boolean isNonEmpty(CharSequence value) {
    return value.length() > 0;
  }

  static boolean isNonEmpty(Collection<?> value) {
    return value.size() > 0;
  }

  static boolean isNonEmpty(byte[] value) {
    return value.length > 0;
  }

  static boolean isNonEmpty(Map<?, ?> value) {
    return value.size() > 0;
  }

  /**
   * The first declared constant has ordinal 0, so only it counts as the zero value here.
   */
  static boolean isNonZeroOrdinal(Enum<?> value) {
    return value.ordinal() != 0;
  }

  /**
   * Always returns true; its only effect is the Preconditions2.checkNotNull call made before the
   * bit is produced.
   */
  static boolean checkNotNull(Object value) {
    Preconditions2.checkNotNull(value);
    return true;
  }

  static boolean isNotNull(@Describe Object value) {
    return value != null;
  }

  /**
   * Writes the null bitmap, then the size, then only the non-null elements, so [a, null, b] yields
   * a bitmap with bit 1 set, size 3, then a and b.
   */
  static <V> void writeList(List<V> values, Consumer<V> valueWriter, ScanOutput output) {
    BitSet valueNullabilities = SerializationHelper.writeNullabilityBits(output, values);
    SerializationHelper.writeInt(values.size(), output);
    for (int i = 0; i < values.size(); i++) {
      if (!valueNullabilities.get(i)) {
        valueWriter.accept(values.get(i));
      }
    }
  }

  static <K, V> void writeMap(
      Map<K, V> value, Consumer<K> keyWriter, Consumer<V> valueWriter, ScanOutput output) {
    // Copying into a TreeMap orders the entries by the keys' natural ordering, so equal maps
    // produce equal bytes whatever their own iteration order; a null key throws
    // NullPointerException and a non-Comparable key throws ClassCastException.
    SortedMap<K, V> sortedMap = new TreeMap<>(value);
    // The bitmap is taken over the sorted values, so bit i lines up with the i-th entry the loop
    // below visits, which the counter i tracks.
    BitSet valueNullabilities = SerializationHelper.writeNullabilityBits(output, sortedMap.values());
    SerializationHelper.writeInt(value.size(), output);
    int i = 0;
    for (Map.Entry<K, V> entry : sortedMap.entrySet()) {
      // Keys are always written; only a null value is skipped, and its bitmap bit records that.
      keyWriter.accept(entry.getKey());
      if (!valueNullabilities.get(i++)) {
        valueWriter.accept(entry.getValue());
      }
    }
  }

  static <V> BitSet writeNullabilityBits(ScanOutput output, Collection<V> values) {
    BitSet valueNullabilities = SerializationHelper.nullabilityBits(values);
    SerializationHelper.writeBitSet(valueNullabilities, output);
    return valueNullabilities;
  }

  static <V> BitSet nullabilityBits(Collection<V> values) {
    // Bit i is set when the i-th element in iteration order is null.
    BitSet bits = new BitSet(values.size());
    int i = 0;
    for (V value : values) {
      bits.set(i++, value == null);
    }
    return bits;
  }

  static void writeBitSet(BitSet valueNullabilities, ScanOutput output) {
    // toLongArray stops at the last word containing a set bit, so a collection with no nulls
    // writes a word count of 0 and no words, while [a, null, b] writes count 1 and the word 2.
    long[] longs = valueNullabilities.toLongArray();
    SerializationHelper.writeInt(longs.length, output);
    for (long l : longs) {
      writeNullabilityLong(l, output);
    }
  }

  static void writeShortValue(short value, ScanOutput output) {
    output.writeShortValue(value);
  }

  /**
   * The length goes through writeInt and the bytes follow raw; a null array throws
   * NullPointerException at values.length.
   */
  static void writeBytes(byte[] values, ScanOutput output) {
    SerializationHelper.writeInt(values.length, output);
    output.write(values);
  }

  static void writeString(String value, ScanOutput output, Map<String, Integer> visitedStrings) {
    // The table is keyed by the unescaped string, so equality is checked before escaping.
    Integer index = visitedStrings.get(value);
    if (index == null) {
      String escapedValue = StringEscaper.escape(value);
      // The prefix counts escaped characters, which can exceed the raw length, and each escaped
      // char is then written as its own int.
      SerializationHelper.writeIntValue(escapedValue.length(), output);
      for (int i = 0; i < escapedValue.length(); i++) {
        writeInt(escapedValue.charAt(i), output);
      }
      // Storing size() before the insert gives 0-based indexes, so the first distinct string is 0
      // and the fourth is 3; a later repeat of the fourth is written as -1 - 3 = -4, which can
      // never equal a non-negative length.
      visitedStrings.put(value, visitedStrings.size());
    } else {
      // A string written before is encoded as a negative back-reference to its index
      SerializationHelper.writeIntValue(-1 - index, output);
    }
  }

  static <T> SortedSet<T> toSortedSet(Set<T> set) {
    // An existing SortedSet is returned as the same instance with its own comparator; any other
    // set is copied into a TreeSet in natural order.
    return set instanceof SortedSet ? (SortedSet<T>) set : new TreeSet<T>(set);
  }

  static void writeLong(long value, ScanOutput output) {
    output.writeLong(value);
  }

  static void writeLongValue(long value, ScanOutput output) {
    // writeLongValue and writeInt pass true to the optimized writers, while writeNullabilityLong
    // and writeIntValue pass false; a reader must use the matching variant for each value.
    output.writeLongOptimized(value, true);
  }

  private static void writeNullabilityLong(long value, ScanOutput output) {
    output.writeLongOptimized(value, false);
  }

  static void writeInt(int value, ScanOutput output) {
    output.writeIntOptimized(value, true);
  }

  static void writeIntValue(int value, ScanOutput output) {
    output.writeIntOptimized(value, false);
  }

  static void writeBoolean(boolean value, ScanOutput output) {
    output.writeBoolean(value);
  }

  static void writeEnum(Enum<?> value, ScanOutput output) {
    // The ordinal passes through IntUtils.encode and is narrowed to short, so the written value
    // depends on the constants' declaration order.
    writeShortValue((short) IntUtils.encode(value.ordinal()), output);
  }

  static boolean isNull(Object value) {
    return value == null;
  }

  static boolean isEmpty(CharSequence value) {
    return value == null || value.length() == 0;
  }

  static boolean hasElements(Collection<?> value) {
    return value != null && !value.isEmpty();
  }

  static boolean isDefault(long value) {
    return value == 0;
  }

  static boolean isDefault(boolean value) {
    return !value;
  }

  static boolean isDefault(CharSequence value) {
    return value == null || value.length() == 0;
  }

  static boolean isDefault(Object value) {
    return value == null;
  }

  /**
   * Overload resolution sends a String to flag(CharSequence), where an empty string yields false;
   * any other object only has to be non-null.
   */
  static boolean flag(Object value) {
    return value != null;
  }

  static boolean flag(CharSequence value) {
    return value != null && value.length() > 0;
  }

  static boolean flag(long value) {
    return value != 0;
  }

  static boolean flag(boolean value) {
    return value;
  }

  static byte writeHeader(byte value, ScanOutput output) {
    return writeByte(value, output);
  }

  static byte write(byte value, ScanOutput output) {
    return writeByte(value, output);
  }

  static void write(int value, ScanOutput output) {
    writeInt(value, output);
  }

  /**
   * write(long) uses the optimized writeLongValue, not writeLong, while writeId below uses
   * writeLong, the form the event serializers use for ids.
   */
  static void write(long value, ScanOutput output) {
    writeLongValue(value, output);
  }

  static void write(Enum<?> value, ScanOutput output) {
    writeEnum(value, output);
  }

  static void writeId(long value, ScanOutput output) {
    writeLong(value, output);
  }

  static void writeVarLong(long value, ScanOutput output) {
    writeLongValue(value, output);
  }

  /**
   * Unlike toSortedSet, this always builds a new TreeSet in natural order.
   */
  static <T> SortedSet<T> sorted(Collection<T> values) {
    return new TreeSet<T>(values);
  }

  /**
   * The class holds no state; every method is static.
   */
  SerializationHelper() {
  }
}
