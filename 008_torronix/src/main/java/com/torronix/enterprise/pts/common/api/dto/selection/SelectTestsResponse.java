/*
 * Holds the server's answer to a selection request, read by Jackson through the annotated
 * constructor. Unknown properties are skipped. The four reason-keyed maps and the coverage list
 * are never null after construction: a missing property becomes an empty collection, so callers
 * can iterate them without checks. The result type, profile and debug data are stored as given and
 * may be null.
 */
package com.torronix.enterprise.pts.common.api.dto.selection;

import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The answer to a selection request: the result type and, for SELECT_TESTS, the selected and not
 * selected test classes by reason id with each reason's description, the profile used, optional
 * debug data and the builds whose coverage the server wants.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class SelectTestsResponse implements SelectTestsResponseBase {

    private final SelectionResultType resultType;
    /**
     * Keys are reason ids, each mapped to the test classes listed under it. Every key arrives as
     * JSON object key text, such as "3", and is read into a SelectedTestEntry through its static
     * valueOf(String).
     */
    private final Map<SelectedTestEntry, Set<SelectedTestInfo>> selectedTests;
    /**
     * Same shape as the selected tests, but keyed by NotSelectedTestEntry, whose valueOf parses
     * the key text with Integer.parseInt.
     */
    private final Map<NotSelectedTestEntry, Set<SelectedTestInfo>> notSelectedTests;
    /**
     * Maps a reason id to its text, so a key of selectedTests can be looked up here for display.
     */
    private final Map<SelectedTestEntry, String> selectionReasonDescriptions;
    private final Map<NotSelectedTestEntry, String> nonSelectionReasonDescriptions;
    private final SelectionProfileType selectionProfile;
    /**
     * Null when the answer carries no "debugData" property; unlike the maps, it gets no default.
     */
    private final ResponseDebugData debugData;
    /**
     * An outer list of lists of build ids, kept in the order the server sent them.
     */
    private final List<List<BuildId>> buildIdsForCoverage;

    @JsonCreator
    public SelectTestsResponse(
        @JsonProperty("resultType") SelectionResultType resultType,
        @JsonProperty("selectedTests") Map<SelectedTestEntry, Set<SelectedTestInfo>> selectedTests,
        @JsonProperty("notSelectedTests") Map<NotSelectedTestEntry, Set<SelectedTestInfo>> notSelectedTests,
        @JsonProperty("selectionReasonDescriptions") Map<SelectedTestEntry, String> selectionReasonDescriptions,
        @JsonProperty("nonSelectionReasonDescriptions") Map<NotSelectedTestEntry, String> nonSelectionReasonDescriptions,
        @JsonProperty("selectionProfile") SelectionProfileType selectionProfile,
        @JsonProperty("debugData") ResponseDebugData debugData,
        @JsonProperty("buildIdsForCoverage") List<List<BuildId>> buildIdsForCoverage
    ) {
        this.resultType = resultType;
        this.selectedTests = orEmpty(selectedTests);
        this.notSelectedTests = orEmpty(notSelectedTests);
        this.selectionReasonDescriptions = orEmpty(selectionReasonDescriptions);
        this.nonSelectionReasonDescriptions = orEmpty(nonSelectionReasonDescriptions);
        this.selectionProfile = selectionProfile;
        this.debugData = debugData;
        // The same null-to-empty rule as orEmpty, written out here because this field is a list
        // and not a map.
        this.buildIdsForCoverage = buildIdsForCoverage == null ? Collections.emptyList() : buildIdsForCoverage;
    }

    /**
     * Returns Collections.emptyMap() in place of null. That map is immutable, so writing into a
     * missing map fails, while writing into a present one goes into the map Jackson built.
     */
    private static <K, V> Map<K, V> orEmpty(Map<K, V> map) {
        return map == null ? Collections.emptyMap() : map;
    }

    public SelectionResultType getResultType() {
        return resultType;
    }

    @Override
    public Map<SelectedTestEntry, Set<SelectedTestInfo>> getSelectedTests() {
        return selectedTests;
    }

    public Map<NotSelectedTestEntry, Set<SelectedTestInfo>> getNotSelectedTests() {
        return notSelectedTests;
    }

    public Map<SelectedTestEntry, String> getSelectionReasonDescriptions() {
        return selectionReasonDescriptions;
    }

    public Map<NotSelectedTestEntry, String> getNonSelectionReasonDescriptions() {
        return nonSelectionReasonDescriptions;
    }

    public SelectionProfileType getSelectionProfile() {
        return selectionProfile;
    }

    public ResponseDebugData getDebugData() {
        return debugData;
    }

    public List<List<BuildId>> getBuildIdsForCoverage() {
        return buildIdsForCoverage;
    }
}
