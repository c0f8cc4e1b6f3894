/*
 * Only NO_VALUE and VALUE_TRUE are enabled, so a flag present with an empty value counts as on,
 * while unrecognized or absent flags do not.
 */
package com.torronix.scan.plugin.internal;

/**
 * The enabled state of a flag.
 */
public enum PropertyValueState {
  NO_VALUE(true),
  VALUE_TRUE(true),
  VALUE_FALSE(false),
  VALUE_UNRECOGNIZED(false),
  FLAG_NOT_PRESENT(false);

  private final boolean enabled;

  PropertyValueState(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

}
