/*
 * Immutable outcome of a test selection. It holds the filtered test plan, which tests were picked
 * or skipped and why, known test durations, and optional profile and debug data. Totals are
 * derived from the reason maps and are lazy, so the generated Immutables class computes each one
 * once. Nested value types describe the reasons, per-test model scores, and debug data that
 * carries the HashMappings used to turn hashes back into paths and class names.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.testselection.shared.api.model.types.BuildId;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestIdentifier;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestPlan;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.immutables.value.Value;

@Value.Immutable
public interface SelectionResult {
    /**
     * A null selectionProfile or debugData becomes an empty Optional; the other arguments are
     * passed through as given.
     */
    static SelectionResult create(TestPlan filteredTestPlans,
                                  Map<SelectedReason, Set<TestIdentifier>> selectedTestsByReason,
                                  Map<NotSelectedReason, Set<TestIdentifier>> notSelectedTestsByReason,
                                  Map<TestIdentifier, Duration> durationsByTestId,
                                  PredictiveTestSelectionService.SelectionProfile selectionProfile,
                                  SelectionDebugData debugData,
                                  List<List<BuildId>> buildIdsForCoverage) {
        return ImmutableSelectionResult.of(filteredTestPlans, selectedTestsByReason, notSelectedTestsByReason, durationsByTestId, Optional.ofNullable(selectionProfile), Optional.ofNullable(debugData), buildIdsForCoverage);
    }

    TestPlan getFilteredTestPlans();

    Map<SelectedReason, Set<TestIdentifier>> getSelectedTestsByReason();

    Map<NotSelectedReason, Set<TestIdentifier>> getNotSelectedTestsByReason();

    Map<TestIdentifier, Duration> getDurationsByTestId();

    Optional<PredictiveTestSelectionService.SelectionProfile> getSelectionProfile();

    Optional<SelectionDebugData> getDebugData();

    List<List<BuildId>> getBuildIdsForCoverage();

    @Value.Lazy
    default int getSelectedTestCount() {
        return getSelectedTestsByReason().values().stream()
                .mapToInt(Set::size).sum();
    }

    @Value.Lazy
    default int getNotSelectedTestCount() {
        return getNotSelectedTestsByReason().values().stream()
                .mapToInt(Set::size).sum();
    }

    @Value.Lazy
    default Duration getNotSelectedDuration() {
        return getNotSelectedTestsByReason().values().stream()
                .flatMap(Collection::stream)
                .map(getDurationsByTestId()::get)
                .filter(Objects::nonNull)
                .reduce(Duration.ZERO, Duration::plus);
    }

    interface SelectionReason {

        int getId();

        String getDescription();
    }

    @Value.Immutable
    interface SelectedReason extends SelectionReason {
        static SelectedReason create(int id, String description) {
            // The override of getId puts the id after the description in of(...).
            return ImmutableSelectedReason.of(description, id);
        }

        @Override
        int getId();
    }

    @Value.Immutable
    interface NotSelectedReason extends SelectionReason {
        static NotSelectedReason create(int id, String description) {
            // Unlike SelectedReason, the generated of method takes the id first here.
            return ImmutableNotSelectedReason.of(id, description);
        }
    }

    @Value.Immutable
    interface SelectionDebugData {
        static SelectionDebugData create(String requestId, String inferenceDataHash, Duration selectionDuration, Map<TestIdentifier, ModelScore> selectionDebugData, Set<String> inputChanges, HashMappings hashResolver) {
            return ImmutableSelectionDebugData.of(requestId, inferenceDataHash, selectionDuration, selectionDebugData, inputChanges, hashResolver);
        }

        String getRequestId();
        String getInferenceDataHash();
        Duration getSelectionDuration();
        Map<TestIdentifier, SelectionResult.ModelScore> getSelectionDebugData();
        Set<String> getInputChanges();
        HashMappings getHashResolver();
    }

    @Value.Immutable
    interface ModelScore {
        /**
         * Pairs each feature value with the name at the same index, so modelFeatureNames needs at
         * least as many entries as modelFeatureValues. Extra names are ignored, and a repeated
         * name makes Collectors.toMap throw IllegalStateException. For example, values [0.5, 0.2]
         * with names [a, b] give {a=0.5, b=0.2}.
         */
        static ModelScore create(float relevanceScore, float[] modelFeatureValues, List<String> modelFeatureNames) {
            return ImmutableModelScore.of(relevanceScore, IntStream.range(0, modelFeatureValues.length)
                    .boxed()
                    .collect(Collectors.toMap(modelFeatureNames::get, integer -> modelFeatureValues[integer]))
            );
        }
        float getRelevanceScore();
        Map<String, Float> getModelFeatureScores();
    }
}
