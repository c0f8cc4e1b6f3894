/*
 * Describes the operating system the build runs on and keeps the first result in a static field.
 * current reads system properties through Gradle's Instrumented hook and hands them to
 * currentFrom, which runs detection only while nothing is cached. Detection asks each probe in
 * PROBES, here only the macOS one. If none answers, it derives family, name, version and arch from
 * os.name, os.version and os.arch. The getters read the final OsIdentifiers fields.
 */
package com.torronix.scan.plugin.internal.os;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

import org.gradle.internal.classpath.Instrumented;

public final class OperatingSystem2 {

    public enum OsFamily {
        MAC, WINDOWS, OTHER;

        public boolean isWindows() {
            return this == WINDOWS;
        }

        public boolean isMac() {
            return this == MAC;
        }
    }

    public final OsIdentifiers identifiers;
    public final OsFamily family;

    public static final class OsIdentifiers {
        /**
         * Package-private; holds the normalised family ("windows", "os x", "linux" and so on) when
         * built from system properties, and is exposed through getFamilyName.
         */
        final String familyName;
        public final String name;
        public final String version;
        public final String arch;

        public OsIdentifiers(String familyName, String name, String version, String arch) {
            this.familyName = familyName;
            this.name = name;
            this.version = version;
            this.arch = arch;
        }
    }

    public OperatingSystem2(OsFamily type,
                            OsIdentifiers identifiers) {
        this.family = type;
        this.identifiers = identifiers;
    }

    private final static List<OsProbe> PROBES = Collections.singletonList(new MacOsProbe());

    /**
     * Once set, later calls return it and ignore their argument.
     */
    private static OperatingSystem2 cached;

    public static OperatingSystem2 current() {
        return currentFrom(Instrumented.systemProperties("com.torronix.scan.plugin.internal.c.x.b"));
    }

    public static OperatingSystem2 currentFrom(Properties systemProperties) {
        // The first caller's properties decide the result for every later call;
        // currentFrom(linuxProps) followed by currentFrom(windowsProps) returns the Linux
        // description both times.
        if (cached == null) {
            cached = detect(systemProperties);
        }
        return cached;
    }

    private static OperatingSystem2 detect(Properties systemProperties) {
        // Probes run in list order and the first non-empty answer wins.
        for (OsProbe probe : PROBES) {
            Optional<OperatingSystem2> maybe = probe.detect(systemProperties);
            if (maybe.isPresent()) {
                return maybe.get();
            }
        }
        return fromSystemProperties(systemProperties);
    }

    static OperatingSystem2 fromSystemProperties(Properties systemProperties) {
        String jvmFamilyName = systemProperties.getProperty("os.name");
        // The raw os.name stays as the name, and its lower-cased, normalised form becomes the
        // family name; Locale.ROOT keeps lower-casing independent of the default locale.
        String normalisedName = normalizeOsName(jvmFamilyName.toLowerCase(Locale.ROOT));
        // Only "windows" and "os x" map to a specific family; "solaris", "linux" and "unknown" all
        // become OTHER.
        OsFamily type = toFamily(normalisedName);
        return new OperatingSystem2(
            type,
            new OsIdentifiers(
                normalisedName,
                jvmFamilyName,
                systemProperties.getProperty("os.version"),
                systemProperties.getProperty("os.arch")));
    }

    private static OsFamily toFamily(String normalisedName) {
        if (normalisedName.equals("windows")) {
            return OsFamily.WINDOWS;
        }
        if (normalisedName.equals("os x")) {
            return OsFamily.MAC;
        }
        return OsFamily.OTHER;
    }

    private static String normalizeOsName(String input) {
        // Checks run in this order and the first match wins; "Mac OS X" lower-cases to "mac os x"
        // and yields "os x", "Darwin" also yields "os x", and "FreeBSD" yields "unknown".
        if (input.contains("windows")) {
            return "windows";
        }
        if (input.contains("mac os x")
            || input.contains("darwin")
            || input.contains("osx")) {
            return "os x";
        }
        if (input.contains("sunos") || input.contains("solaris")) {
            return "solaris";
        }
        if (input.contains("linux")) {
            return "linux";
        }
        return "unknown";
    }

    public boolean isWindows() {
        return family.isWindows();
    }

    public boolean isMac() {
        return family.isMac();
    }

    public String getFamilyName() {
        return identifiers.familyName;
    }

    public String getName() {
        return identifiers.name;
    }

    public String getVersion() {
        return identifiers.version;
    }

    public String getArch() {
        return identifiers.arch;
    }

    @Override
    public String toString() {
        return getName();
    }
}
