/*
 * Orders normalization settings, each a triple of fingerprinting strategy, directory sensitivity
 * and line-ending sensitivity. The sort goes by strategy first, then directory sensitivity, then
 * line-ending sensitivity, with each enum taken in reverse declaration order. A Normalization is
 * built from a list of prefixed attribute strings: each enum takes the suffix of the first
 * attribute that carries its prefix. The two sensitivity enums first ask AccelerationFeatures
 * whether the running Gradle supports the setting and whether attributes can be read at all.
 */
package com.torronix.enterprise.gradleplugin.testselection.internal;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.compatibility.AccelerationFeatures;

/**
 * Typed as a Comparator of Object so it can sort untyped collections. Any element that is not a
 * Normalization fails with a ClassCastException.
 */
public class NormalizationComparator implements Comparator<Object> {
    /**
     * Enums compare by ordinal, and reversed puts later constants first. For example,
     * COMPILE_CLASSPATH sorts before ABSOLUTE_PATH. A null key throws a NullPointerException from
     * compareTo.
     */
    public static final Comparator<Normalization> fingerprintingOrder = Comparator.<Normalization, FingerprintingStrategy>comparing((Function<Normalization, FingerprintingStrategy> & Serializable) normalization -> normalization.fingerprintingStrategy).reversed();
    public static final Comparator<Normalization> directoryOrder = Comparator.<Normalization, DirectorySensitivity>comparing((Function<Normalization, DirectorySensitivity> & Serializable) normalization -> normalization.directorySensitivity).reversed();
    public static final Comparator<Normalization> lineEndingOrder = Comparator.<Normalization, LineEndingSensitivity>comparing((Function<Normalization, LineEndingSensitivity> & Serializable) normalization -> normalization.lineEndingSensitivity).reversed();

    /**
     * The only instance, since the constructor is private.
     */
    static final NormalizationComparator INSTANCE = new NormalizationComparator();
    /**
     * Later keys decide only ties. For example, two RELATIVE_PATH entries with directory
     * sensitivity DEFAULT and IGNORE put IGNORE first, because ordinal 2 beats 0 once reversed.
     * Line endings are then not consulted.
     */
    private final Comparator<Normalization> comparator = fingerprintingOrder
        .thenComparing(directoryOrder)
        .thenComparing(lineEndingOrder);

    private NormalizationComparator() {
    }

    public int compareNormalization(Normalization left, Normalization right) {
        return comparator.compare(left, right);
    }

    @Override
    public int compare(Object left, Object right) {
        return this.compareNormalization((Normalization) left, (Normalization) right);
    }

    public static class Normalization {
        final FingerprintingStrategy fingerprintingStrategy;
        final DirectorySensitivity directorySensitivity;
        final LineEndingSensitivity lineEndingSensitivity;

        public Normalization(FingerprintingStrategy fingerprintingStrategy, DirectorySensitivity directorySensitivity, LineEndingSensitivity lineEndingSensitivity) {
            this.fingerprintingStrategy = fingerprintingStrategy;
            this.directorySensitivity = directorySensitivity;
            this.lineEndingSensitivity = lineEndingSensitivity;
        }

        /**
         * Each enum scans the same list on its own, so the order of the attributes does not matter
         * across prefixes.
         */
        static Normalization fromAttributes(List<String> attributes) {
            return new Normalization(
                FingerprintingStrategy.fromAttributes(attributes),
                DirectorySensitivity.fromAttributes(attributes),
                LineEndingSensitivity.fromAttributes(attributes)
            );
        }

        @Override
        public String toString() {
            return "Normalization{" +
                "fingerprintingStrategy=" + fingerprintingStrategy +
                ", directorySensitivity=" + directorySensitivity +
                ", lineEndingSensitivity=" + lineEndingSensitivity +
                '}';
        }
    }

    /**
     * Declaration order is the sort key, so reordering or inserting constants changes how
     * comparisons turn out.
     */
    public enum FingerprintingStrategy {

        // fingerprint strategies
        ABSOLUTE_PATH,
        RELATIVE_PATH,
        NAME_ONLY,
        IGNORED_PATH,
        CLASSPATH,
        COMPILE_CLASSPATH;

        /**
         * This method has no feature check, so every attribute list must carry this prefix. The
         * input "FINGERPRINTING_STRATEGY_NAME_ONLY" gives NAME_ONLY. A missing prefix throws
         * IllegalStateException, and an unknown suffix throws IllegalArgumentException from
         * valueOf.
         */
        private static FingerprintingStrategy fromAttributes(List<String> attributes) {
            return FingerprintingStrategy.valueOf(
                attributes.stream()
                .filter((Predicate<String> & Serializable) s -> s.startsWith("FINGERPRINTING_STRATEGY_"))
                .findFirst()
                .map((Function<String, String> & Serializable) s -> s.substring("FINGERPRINTING_STRATEGY_".length()))
                .orElseThrow((Supplier<IllegalStateException> & Serializable) () -> new IllegalStateException("No fingerprinting strategy found"))
            );
        }

    }

    public enum DirectorySensitivity {
        DEFAULT,
        IGNORE_DIRECTORIES,
        IGNORE,
        UNKNOWN;

        /**
         * The support check runs first. On Gradle without directory sensitivity the result is
         * DEFAULT even if attributes are unavailable, and in both early cases the list is never
         * read.
         */
        public static DirectorySensitivity fromAttributes(List<String> attributes) {
            if (!AccelerationFeatures.supportsDirectorySensitivity()) {
                return DEFAULT;
            }
            if (AccelerationFeatures.normalizationAttributesUnavailable()) {
                return UNKNOWN;
            }
            return DirectorySensitivity.valueOf(
                attributes
                    .stream()
                    .filter((Predicate<String> & Serializable) s -> s.startsWith("DIRECTORY_SENSITIVITY_"))
                    .findFirst()
                    .map((Function<String, String> & Serializable) s -> s.substring("DIRECTORY_SENSITIVITY_".length()))
                    .orElseThrow((Supplier<IllegalStateException> & Serializable) () -> new IllegalStateException("No directory sensitivity found"))
            );
        }
    }

    public enum LineEndingSensitivity {
        DEFAULT,
        NORMALIZE_LINE_ENDINGS,
        NORMALIZE,
        UNKNOWN;

        /**
         * This uses the same order of checks as DirectorySensitivity. With both features present,
         * "LINE_ENDING_SENSITIVITY_NORMALIZE_LINE_ENDINGS" yields NORMALIZE_LINE_ENDINGS, and only
         * the first attribute with the prefix counts.
         */
        public static LineEndingSensitivity fromAttributes(List<String> attributes) {
            if (!AccelerationFeatures.supportsLineEndingSensitivity()) {
                return DEFAULT;
            }
            if (AccelerationFeatures.normalizationAttributesUnavailable()) {
                return UNKNOWN;
            }
            return LineEndingSensitivity.valueOf(
                attributes
                    .stream()
                    .filter((Predicate<String> & Serializable) s -> s.startsWith("LINE_ENDING_SENSITIVITY_"))
                    .findFirst()
                    .map((Function<String, String> & Serializable) s -> s.substring("LINE_ENDING_SENSITIVITY_".length()))
                    .orElseThrow((Supplier<IllegalStateException> & Serializable) () -> new IllegalStateException("No line ending sensitivity found"))
            );
        }
    }
}
