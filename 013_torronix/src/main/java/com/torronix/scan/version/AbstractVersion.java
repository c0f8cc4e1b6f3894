package com.torronix.scan.version;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonValue;

import java.util.regex.Pattern;

/**
 * Implements the raw Comparable type, so compareTo accepts any Object and casts it. A non-version
 * argument throws ClassCastException.
 */
public abstract class AbstractVersion<T extends AbstractVersion<T>> implements Comparable {

    protected final VersionNumber number;
    private final Pattern pattern;

    protected AbstractVersion(VersionNumber number, Pattern pattern) {
        this.number = number;
        this.pattern = pattern;
    }

    public boolean isValid() {
        // A version is valid only if the number parsed and the subclass pattern matches the whole
        // string form.
        return !number.isInvalid() && pattern.matcher(asString()).matches();
    }

    public boolean isMajorZero() {
        return number.isMajorZero();
    }

    public boolean isMinorZero() {
        return number.isMinorZero();
    }

    public boolean isPatchZero() {
        return number.isPatchZero();
    }

    public boolean isAtLeast(T version) {
        return number.isAtLeast(version.number);
    }

    public boolean isAtMost(T version) {
        return number.isAtMost(version.number);
    }

    public long getMajor() {
        return number.getMajor();
    }

    public long getMinor() {
        return number.getMinor();
    }

    public long getPatch() {
        return number.getPatch();
    }

    public long getBuildNumber() {
        return number.getBuildNumber();
    }

    @JsonValue
    public String asString() {
        return number.asString();
    }

    /**
     * Compares this with the specified object for order. Returns a negative integer, zero, or a positive integer as this object
     * is less than, equal to, or greater than the specified object.
     * @param o the object to be compared
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     */
    public int compareNumbers(T o) {
        return number.compareNumbers(o.number);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means an AgentVersion and a ToolVersion with the same number are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractVersion that = (AbstractVersion) o;
        return number.equals(that.number);
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        // Ordering comes entirely from VersionNumber.compareNumbers.
        return compareNumbers((T) o);
    }
}
