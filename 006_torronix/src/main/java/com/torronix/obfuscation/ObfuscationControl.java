package com.torronix.obfuscation;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class ObfuscationControl {

    private enum Retention {
        ALL(
            new AnnotationSet(Keep.class)
        ),
        CLASS_NAME(
            new AnnotationSet(Keep.class),
            new AnnotationSet(KeepName.class),
            new AnnotationSet(KeepNameAndProperties.class)
        ),
        CLASS_NAME_AND_PROPERTIES(
            new AnnotationSet(Keep.class),
            new AnnotationSet(KeepName.class, KeepProperties.class),
            new AnnotationSet(KeepNameAndProperties.class)
        ),
        PROPERTIES(
            new AnnotationSet(Keep.class),
            new AnnotationSet(KeepProperties.class),
            new AnnotationSet(KeepNameAndProperties.class)
        );

        private final AnnotationSet[] annotationSets;

        Retention(AnnotationSet... annotationSets) {
            this.annotationSets = annotationSets;
        }

        public String describeSets() {
            return Arrays.stream(annotationSets)
                .map(AnnotationSet::toString)
                .collect(Collectors.joining(", or "));
        }
    }

    private static final class AnnotationSet {
        final Class<? extends Annotation>[] annotations;

        @SafeVarargs
        AnnotationSet(Class<? extends Annotation>... annotations) {
            this.annotations = annotations;
        }

        /**
         * True only when every annotation in this set is present. An empty set would match any
         * class.
         */
        boolean matches(Class<?> clazz) {
            for (Class<? extends Annotation> annotation : annotations) {
                if (!clazz.isAnnotationPresent(annotation)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return Arrays.stream(annotations)
                .map(Class::getSimpleName)
                .map(s -> "@" + s)
                .collect(Collectors.joining(" and "));
        }
    }

    /**
     * Returns whether property names of this class should be retained during obfuscation.
     *
     * @param clazz The class to test.
     * @return True if property names should be retained, false if not.
     */
    public static boolean retainsPropertyNames(Class<?> clazz) {
        return hasRetention(clazz, Retention.PROPERTIES);
    }

    /**
     * Throws an exception if the given class does not have class name retention.
     *
     * @param clazz  The class to test.
     * @param reason Text why class names are being inspected for this class.
     * @throws IllegalStateException if <code>clazz</code> is not annotated with <code>@Keep</code>, <code>@KeepName</code> or <code>@KeepNameAndProperties</code>.
     */
    public static void requireClassName(Class<?> clazz, Supplier<String> reason) {
        requireRetention(clazz, Retention.CLASS_NAME, reason);
    }

    /**
     * Throws an exception if the given class does not have class name and property name retention.
     *
     * @param clazz  The class to test.
     * @param reason Text why property names and class names are being inspected for this class.
     * @throws IllegalStateException if <code>clazz</code> is not annotated with <code>@Keep</code>, both <code>@KeepName</code> and <code>@KeepProperties</code>, or <code>@KeepNameAndProperties</code>.
     */
    public static void requireClassNameAndProperties(Class<?> clazz, Supplier<String> reason) {
        requireRetention(clazz, Retention.CLASS_NAME_AND_PROPERTIES, reason);
    }

    /**
     * Throws an exception if the given class does not have full retention.
     *
     * @param clazz  The class to test.
     * @param reason Text why property names and class names are being inspected for this class.
     * @throws IllegalStateException if <code>clazz</code> is not annotated with <code>@Keep</code>.
     */
    public static void requireAll(Class<?> clazz, Supplier<String> reason) {
        requireRetention(clazz, Retention.ALL, reason);
    }


    private static void requireRetention(Class<?> clazz, Retention retention, Supplier<String> reason) {
        if (!hasRetention(clazz, retention)) {
            // reason.get() runs only on failure, so building the text costs nothing when the check
            // passes.
            throw new IllegalStateException("Class " + clazz.getName() + " requires " + retention.name() + " retention (" + retention.describeSets() + "). Reason: " + reason.get());
        }
    }

    /**
     * Classes outside the checked packages count as retaining everything, so the require methods
     * never throw for them.
     */
    private static boolean hasRetention(Class<?> clazz, Retention retention) {
        if (isObfuscatable(clazz)) {
            for (AnnotationSet annotationSet : retention.annotationSets) {
                if (annotationSet.matches(clazz)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only classes under com.torronix. are checked. The event model package is excluded and always
     * passes.
     */
    private static boolean isObfuscatable(Class<?> clazz) {
        return clazz.getName().startsWith("com.torronix.") && !clazz.getName().startsWith("com.torronix.scan.eventmodel");
    }

    private ObfuscationControl() {
    }
}
