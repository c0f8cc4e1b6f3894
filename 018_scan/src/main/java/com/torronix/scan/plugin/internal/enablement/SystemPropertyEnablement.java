/*
 * Derives ScanEnablement from a 'scan' system property given as a Gradle start-parameter argument,
 * logging warnings along the way. The lookup yields a PropertyValueState, which modeByValue turns
 * into the result; enabledValues and disabledValues only pick which deprecation warning to log.
 */
package com.torronix.scan.plugin.internal.enablement;

import com.torronix.scan.plugin.internal.PropertyLookup;
import com.torronix.scan.plugin.internal.PropertyValueState;
import com.torronix.scan.plugin.internal.ScanLogger;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.gradle.api.invocation.Gradle;

final class SystemPropertyEnablement {
    /**
     * EnumMap copy of the ValueModeMap table, built once at class load.
     */
    private static final Map<PropertyValueState, ScanEnablement> modeByValue = new EnumMap<PropertyValueState, ScanEnablement>(new ValueModeMap());
    private static final Set<PropertyValueState> enabledValues = EnumSet.of(PropertyValueState.NO_VALUE, PropertyValueState.VALUE_TRUE, PropertyValueState.VALUE_UNRECOGNIZED);
    private static final Set<PropertyValueState> disabledValues = EnumSet.of(PropertyValueState.VALUE_FALSE);

    static ScanEnablement resolve(Gradle gradle, GradleVersion2 gradleVersion, ScanLogger logger) {
        // Only the -D arguments held by the start parameter are read, not JVM-wide System
        // properties.
        PropertyLookup propertyLookup = PropertyLookup.lookup("scan", gradle.getStartParameter().getSystemPropertiesArgs());
        PropertyValueState propertyState = propertyLookup.state;
        if (propertyState == PropertyValueState.VALUE_UNRECOGNIZED) {
            logger.warn(String.format("Unrecognized value of '%s' system property: %s.", propertyLookup.key, propertyLookup.value));
        }

        // From Gradle 3.4 on, the property still takes effect but also logs a deprecation warning;
        // e.g. a VALUE_FALSE state logs the --no-scan warning and resolves to DISABLED, while
        // FLAG_NOT_PRESENT is in neither set, logs nothing and resolves to NONE.
        if (gradleVersion.isAtLeast(GradleVersions.GRADLE_3_4)) {
            if (enabledValues.contains(propertyState)) {
                logger.warn("Using '-Dscan' for creating build scans is deprecated. Use Gradle command line option '--scan' instead.");
            } else if (disabledValues.contains(propertyState)) {
                logger.warn("Using '-Dscan=false' for disabling the creation of build scans is deprecated. Use Gradle command line option '--no-scan' instead.");
            }
        }

        return modeByValue.get(propertyLookup.state);
    }
}
