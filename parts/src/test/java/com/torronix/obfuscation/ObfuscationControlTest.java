/*
 * Checks that retainsPropertyNames returns true for a class carrying both @KeepName and
 * @KeepProperties and false for one carrying @KeepName alone.
 */
package com.torronix.obfuscation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObfuscationControlTest {

    @KeepName
    @KeepProperties
    static final class NameAndProperties {
    }

    @KeepName
    static final class NameOnly {
    }

    @Test
    void propertyNamesNeedBothAnnotationsOrTheCombinedOne() {
        assertTrue(ObfuscationControl.retainsPropertyNames(NameAndProperties.class));
        assertFalse(ObfuscationControl.retainsPropertyNames(NameOnly.class));
    }
}
