/*
 * Gathers deprecation notices during a build and writes them out as warnings through a
 * FeedbackReporter. The two collect methods store entries only when warnings are not muted. Named
 * replacements are grouped by category in insertion-ordered sets, and free-form warnings go into a
 * separate ordered set. report prints a header once per collector, then each category's entries in
 * enum declaration order, each optionally followed by its origin frames, then the free-form
 * warnings. It then empties both stores, so a later call prints only what was collected since.
 * Every public method is synchronized on the collector, so collect and report can be called from
 * different threads.
 */
package com.torronix.develocity.agent.deprecation;

import com.torronix.scan.plugin.internal.feedback.FeedbackReporter;

import java.io.Serializable;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Reports the collected deprecations and clears them afterwards.
 */
public class DeprecationCollector implements DeprecationReporter {

    /**
     * Only categories that received at least one entry become keys; report relies on containsKey
     * to skip the rest.
     */
    private final EnumMap<DeprecationCategory, Set<Deprecation>> deprecationsByCategory = new EnumMap<>(DeprecationCategory.class);
    private final Set<String> extraWarnings = new LinkedHashSet<>();
    /**
     * Supplies the display name and migration guide link used in the one-time header.
     */
    private final BuildAgentInfo buildAgentType;

    /**
     * These three flags are field initializers, so the properties are read once per instance and
     * later changes to them don't reach it.
     */
    private final boolean showWarnings = DeprecationReporter.shouldShowWarnings();
    private final boolean captureOrigin = DeprecationReporter.shouldCaptureOrigin();
    private final boolean displayFullStackTrace = DeprecationReporter.shouldDisplayFullStackTrace();

    /**
     * Stays true across report calls, so the header appears only before the first non-empty
     * report, not before every batch.
     */
    private boolean warningHeaderPrinted = false;

    public DeprecationCollector(BuildAgentInfo buildAgentType) {
        this.buildAgentType = buildAgentType;
    }


    /**
     * A deprecated name and the one replacing it. Muted warnings collect nothing; the origin is
     * the caller's stack when asked for with the captureOrigin property.
     */
    public synchronized void collect(DeprecationCategory category, String deprecatedName, String replacement) {
        if (showWarnings) {
            // With captureOrigin off, every entry shares the zero-length array, which formatOrigin
            // turns into no origin line at all; the captured stack begins at this collect frame
            // itself.
            StackTraceElement[] origin = captureOrigin ? new Throwable().getStackTrace() : EMPTY_STACK_TRACE;
            // A repeated name and replacement in the same category is dropped by the set, but the
            // same pair under another category is kept and reported separately.
            deprecationsByCategory.computeIfAbsent(category, (Function<DeprecationCategory, Set<Deprecation>> & Serializable) c -> new LinkedHashSet<>()).add(new CollectedDeprecation(deprecatedName, replacement, origin));
        }
    }

    /**
     * A warning of its own, printed after the categorized deprecations.
     */
    public synchronized void collect(String warning) {
        if (showWarnings) {
            // Duplicate warning strings are stored once, in first-seen order.
            extraWarnings.add(warning);
        }
    }

    @Override
    public synchronized void report(FeedbackReporter reporter) {
        // With nothing collected no header is printed, yet the clears below still run.
        if (!deprecationsByCategory.isEmpty() || !extraWarnings.isEmpty()) {
            if (!warningHeaderPrinted) {
                warningHeaderPrinted = true;
                reporter.warn(String.format(
                    "WARNING: The following functionality has been deprecated and will be removed in the next major release of the %s. Run with '-Ddevelocity.deprecation.captureOrigin=true' to see where the deprecated functionality is being used. For assistance with migration, see %s.",
                    buildAgentType.displayName(), buildAgentType.migrationGuideUrl()));
            }
            // Walking the enum values rather than the map fixes output to declaration order,
            // whatever order the categories were collected in.
            Arrays.stream(DeprecationCategory.values()).forEach((Consumer<DeprecationCategory> & Serializable) category -> {
                if (deprecationsByCategory.containsKey(category)) {
                    deprecationsByCategory.get(category).forEach((Consumer<Deprecation> & Serializable) deprecation -> {
                        reporter.warn(formatDeprecation(category, deprecation));
                        // Origin lines, when present, follow their own deprecation line directly.
                        formatOrigin(deprecation.origin()).ifPresent((Consumer<String> & Serializable) reporter::warn);
                    });
                }
            });
            extraWarnings.forEach((Consumer<String> & Serializable) reporter::warn);
        }
        // Clearing after printing means each entry is printed once per batch; a pair collected
        // again after this call is reported again next time.
        deprecationsByCategory.clear();
        extraWarnings.clear();
    }


    /**
     * Equal by name and replacement, so each is reported once, with the origin of its first use.
     */
    private static final class CollectedDeprecation implements Deprecation {
        private final String deprecatedName;
        private final String replacement;
        private final StackTraceElement[] origin;

        CollectedDeprecation(String deprecatedName, String replacement, StackTraceElement[] origin) {
            this.deprecatedName = deprecatedName;
            this.replacement = replacement;
            this.origin = origin;
        }

        @Override
        public String deprecatedName() {
            return deprecatedName;
        }

        @Override
        public String replacement() {
            return replacement;
        }

        @Override
        public StackTraceElement[] origin() {
            return origin;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null, so no separate null check is needed; origin takes no
            // part in equality.
            return o instanceof CollectedDeprecation && ((CollectedDeprecation) o).deprecatedName.equals(deprecatedName) && ((CollectedDeprecation) o).replacement.equals(replacement);
        }

        @Override
        public int hashCode() {
            // Uses only the two fields equals compares, keeping hashCode consistent with it; an
            // int overflow in the multiplication just wraps.
            return deprecatedName.hashCode() * 31 + replacement.hashCode();
        }
    }

    private static String formatDeprecation(DeprecationCategory category, Deprecation deprecation) {
        // Example: name "a", replacement "b" and a category labelled "property" give: - The
        // deprecated "a" property has been replaced by "b".
        return String.format("- The deprecated \"%s\" %s has been replaced by \"%s\"", deprecation.deprecatedName(), category.label(), deprecation.replacement());
    }

    private Optional<String> formatOrigin(StackTraceElement[] warningOrigin) {
        // Keeps every frame when displayFullStackTrace is set, otherwise only frames that pass
        // isApplicationFrame.
        List<String> frames = Arrays.stream(warningOrigin)
            .filter((Predicate<StackTraceElement> & Serializable) element -> displayFullStackTrace || isApplicationFrame(element))
            .map((Function<StackTraceElement, String> & Serializable) StackTraceElement::toString)
            .collect(Collectors.toList());
        // Example: no surviving frames give no line; one frame gives "  Origin: " plus that frame
        // on one line; three frames give "  Origin:" followed by three lines each indented four
        // spaces.
        if (frames.isEmpty()) {
            return Optional.empty();
        } else if (frames.size() == 1) {
            return Optional.of("  Origin: " + frames.get(0));
        } else {
            return Optional.of("  Origin:\n" + frames.stream().map((Function<String, String> & Serializable) s -> "    " + s).collect(Collectors.joining("\n")));
        }
    }

    /**
     * This is a plain prefix test: "java" also matches "javax" and "javafx", and anything under
     * com.torronix counts as non-application code.
     */
    private static boolean isApplicationFrame(StackTraceElement element) {
        String className = element.getClassName();
        return !className.startsWith("java")
            && !className.startsWith("jdk")
            && !className.startsWith("sun")
            && !className.startsWith("com.sun")
            && !className.startsWith("org.codehaus")
            && !className.startsWith("org.gradle")
            && !className.startsWith("com.torronix.scan.plugin.internal.dep.org.apache.maven")
            && !className.startsWith("org.mvndaemon")
            && !className.startsWith("com.torronix")
            ;
    }
}
