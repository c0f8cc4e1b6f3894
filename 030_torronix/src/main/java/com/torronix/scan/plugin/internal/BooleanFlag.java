/*
 * Turns one named entry of a string map into a flag that keeps the raw value and a classified
 * state, whose toBoolean gives the effective on or off answer.
 */
package com.torronix.scan.plugin.internal;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class BooleanFlag {

    public static enum State {
        /**
         * A flag given with no value counts as on, as does an explicit true; every other state
         * reads as off.
         */
        NO_VALUE(true),
        VALUE_TRUE(true),
        VALUE_FALSE(false),
        VALUE_UNRECOGNIZED(false),
        FLAG_NOT_PRESENT(false);

        final private boolean booleanValue;

        private State(boolean booleanValue) {
            this.booleanValue = booleanValue;
        }

        public boolean toBoolean() {
            return this.booleanValue;
        }
    }

    final public String name;
    final public String value;
    final public State state;


    private BooleanFlag(String name, String value, State state) {
        this.name = name;
        this.value = value;
        this.state = state;
    }

    public static BooleanFlag from(String name, Map<String, String> experimentFlags) {
        if (experimentFlags.containsKey(name)) {
            String value = experimentFlags.get(name);
            State state = State.NO_VALUE;
            // A null or empty value keeps NO_VALUE, so an entry mapping the name to "" yields
            // true.
            if (value != null && value.length() != 0) {
                // Matching is exact and case-sensitive: "yes" gives VALUE_TRUE, but "YES" gives
                // VALUE_UNRECOGNIZED and reads false.
                if (TRUE_VALUES.contains(value)) {
                    state = State.VALUE_TRUE;
                } else if (FALSE_VALUES.contains(value)) {
                    state = State.VALUE_FALSE;
                } else {
                    state = State.VALUE_UNRECOGNIZED;
                }
            }
            return new BooleanFlag(name, value, state);
        } else {
            return new BooleanFlag(name, null, State.FLAG_NOT_PRESENT);
        }
    }

    private static final List<String> TRUE_VALUES = Arrays.asList("true", "yes");
    private static final List<String> FALSE_VALUES = Arrays.asList("false", "no");
}
