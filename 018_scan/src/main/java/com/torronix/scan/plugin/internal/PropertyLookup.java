package com.torronix.scan.plugin.internal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Resolution of an input property flag.
 */
public final class PropertyLookup {

  private static final List<String> TRUE_VALUES = Arrays.asList("true", "yes");
  private static final List<String> FALSE_VALUES = Arrays.asList("false", "no");

  public final String key;
  public final String value;
  public final PropertyValueState state;

  private PropertyLookup(String key, String value, PropertyValueState value1) {
    this.key = key;
    this.value = value;
    state = value1;
  }

  /**
   * Look up the "flag" for a given enabled state.
   *
   * @param key name of the flag
   * @param properties the properties
   * @return the enabled state resolution based on the input properties
   */
  public static PropertyLookup lookup(String key, Map<String, String> properties) {
    // A present key with a null or empty value is NO_VALUE, which counts as enabled. An absent key
    // gives FLAG_NOT_PRESENT with a null value.
    if (properties.containsKey(key)) {
      String value = properties.get(key);
      PropertyValueState state;
      if (value == null || value.length() == 0) {
        state = PropertyValueState.NO_VALUE;
      } else if (TRUE_VALUES.contains(value)) {
        state = PropertyValueState.VALUE_TRUE;
      } else if (FALSE_VALUES.contains(value)) {
        state = PropertyValueState.VALUE_FALSE;
      } else {
        state = PropertyValueState.VALUE_UNRECOGNIZED;
      }

      return new PropertyLookup(key, value, state);
    } else {
      return new PropertyLookup(key, null, PropertyValueState.FLAG_NOT_PRESENT);
    }
  }

}
