/*
 * Holds the state-to-result table that SystemPropertyEnablement copies into its EnumMap: no value
 * or true enables, false disables, and an unrecognized value or an absent flag resolves to NONE.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.PropertyValueState;

import java.util.HashMap;

final class ValueModeMap extends HashMap<PropertyValueState, ScanEnablement> {
    ValueModeMap() {
        put(PropertyValueState.NO_VALUE, ScanEnablement.ENABLED);
        put(PropertyValueState.VALUE_TRUE, ScanEnablement.ENABLED);
        put(PropertyValueState.VALUE_FALSE, ScanEnablement.DISABLED);
        put(PropertyValueState.VALUE_UNRECOGNIZED, ScanEnablement.NONE);
        put(PropertyValueState.FLAG_NOT_PRESENT, ScanEnablement.NONE);
    }
}
