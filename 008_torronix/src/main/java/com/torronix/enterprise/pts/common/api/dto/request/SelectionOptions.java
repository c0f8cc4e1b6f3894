/*
 * Options carried inside a SelectTestsRequest, built only through create, with fields that never
 * change after construction.
 */
package com.torronix.enterprise.pts.common.api.dto.request;

import com.torronix.enterprise.pts.common.api.dto.selection.SelectionProfileType;

/**
 * How the server selects: whether flaky tests are always selected, the mode, the profile (null:
 * the server's default) and whether coverage data is asked for.
 */
public final class SelectionOptions {

    /**
     * The two selection modes; the mode field holds one of them, or null if create is given null.
     */
    public enum Mode {
        RELEVANT_TESTS,
        REMAINING_TESTS
    }

    private final boolean alwaysSelectFlakyTests;
    private final Mode mode;
    private final SelectionProfileType profile;
    private final boolean codeCoverageRequired;

    private SelectionOptions(boolean alwaysSelectFlakyTests, Mode mode, SelectionProfileType profile, boolean codeCoverageRequired) {
        this.alwaysSelectFlakyTests = alwaysSelectFlakyTests;
        this.mode = mode;
        this.profile = profile;
        this.codeCoverageRequired = codeCoverageRequired;
    }

    /**
     * No checks: a null mode or profile is stored as given, and both flags are kept exactly as
     * passed.
     */
    public static SelectionOptions create(boolean alwaysSelectFlakyTests, Mode mode, SelectionProfileType profile, boolean codeCoverageRequired) {
        return new SelectionOptions(alwaysSelectFlakyTests, mode, profile, codeCoverageRequired);
    }

    public boolean isAlwaysSelectFlakyTests() {
        return alwaysSelectFlakyTests;
    }

    public Mode getMode() {
        return mode;
    }

    public SelectionProfileType getProfile() {
        return profile;
    }

    public boolean isCodeCoverageRequired() {
        return codeCoverageRequired;
    }
}
