/*
 * Maps each Maven build event type, at each of its schema versions, to the EventData class that
 * carries that event's payload, with one enum constant per pair. Each constant keeps its data
 * class in a final field, and a BuildToolType descriptor in a mutable field that is filled through
 * setDescriptor. When the enum class initializes, Java builds every constant first. The static
 * block then passes the enum class to EnumDescriptor.register with BuildAgentType.MAVEN and builds
 * an unmodifiable map from each data class back to its constant. Because Collectors.toMap builds
 * that map, two constants that share one data class would make class initialization fail.
 */
package com.torronix.scan.agent.serialization.scan.events;

import com.torronix.enterprise.version.buildagent.BuildAgentType;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.maven.MvnBasicMemoryStats_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildAgent_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_1_2;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_1_3;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_2_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheConfiguration_2_1;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheLocalLoadFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheLocalLoadStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheLocalStoreFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheLocalStoreStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCachePackFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCachePackStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteFallback_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteLoadFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteLoadStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteStoreFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteStoreFinished_1_1;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteStoreFinished_1_2;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteStoreFinished_1_3;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheRemoteStoreStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheUnpackFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildCacheUnpackStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildModes_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildModes_1_1;
import com.torronix.scan.eventmodel.maven.MvnBuildModes_1_2;
import com.torronix.scan.eventmodel.maven.MvnBuildModes_1_3;
import com.torronix.scan.eventmodel.maven.MvnBuildRequestedGoals_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.maven.MvnBuildStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionData_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionDownloadFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionDownloadStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionDurationSummary_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnDependencyResolutionStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnEncoding_1_0;
import com.torronix.scan.eventmodel.maven.MvnExceptionData_1_0;
import com.torronix.scan.eventmodel.maven.MvnExecutionFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnExecutionStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnFileRefRoots_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalExecutionFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalExecutionFinished_1_1;
import com.torronix.scan.eventmodel.maven.MvnGoalExecutionFinished_1_2;
import com.torronix.scan.eventmodel.maven.MvnGoalExecutionStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFileFingerprintSetting_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFilePropertyRoot_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFileProperty_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFileProperty_1_1;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFingerprintingFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFingerprintingFinished_1_1;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFingerprintingFinished_2_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsFingerprintingStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsImplementation_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsPropertyNames_1_0;
import com.torronix.scan.eventmodel.maven.MvnGoalInputsValueProperties_1_0;
import com.torronix.scan.eventmodel.maven.MvnHardware_1_0;
import com.torronix.scan.eventmodel.maven.MvnJvm_1_0;
import com.torronix.scan.eventmodel.maven.MvnLocality_1_0;
import com.torronix.scan.eventmodel.maven.MvnOs_1_0;
import com.torronix.scan.eventmodel.maven.MvnOutputStyledText_1_0;
import com.torronix.scan.eventmodel.maven.MvnPluginApplication_1_0;
import com.torronix.scan.eventmodel.maven.MvnPlugin_1_0;
import com.torronix.scan.eventmodel.maven.MvnProjectFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnProjectStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnProjectStructure_1_0;
import com.torronix.scan.eventmodel.maven.MvnProjectStructure_1_1;
import com.torronix.scan.eventmodel.maven.MvnRepositoryPolicy_1_0;
import com.torronix.scan.eventmodel.maven.MvnRepository_1_0;
import com.torronix.scan.eventmodel.maven.MvnResolvedArtifact_1_0;
import com.torronix.scan.eventmodel.maven.MvnResourceUsage_1_0;
import com.torronix.scan.eventmodel.maven.MvnResourceUsage_2_0;
import com.torronix.scan.eventmodel.maven.MvnScopeIds_1_0;
import com.torronix.scan.eventmodel.maven.MvnScopeIds_1_1;
import com.torronix.scan.eventmodel.maven.MvnSettingsFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnSettingsStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnTestCaptureSetting_1_0;
import com.torronix.scan.eventmodel.maven.MvnTestFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnTestOutput_1_0;
import com.torronix.scan.eventmodel.maven.MvnTestStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnTestStarted_1_1;
import com.torronix.scan.eventmodel.maven.MvnTestStarted_1_2;
import com.torronix.scan.eventmodel.maven.MvnTestStarted_1_3;
import com.torronix.scan.eventmodel.maven.MvnTestStarted_1_4;
import com.torronix.scan.eventmodel.maven.MvnToolchainsFinished_1_0;
import com.torronix.scan.eventmodel.maven.MvnToolchainsStarted_1_0;
import com.torronix.scan.eventmodel.maven.MvnUserCaptureSettings_1_0;
import com.torronix.scan.eventmodel.maven.MvnUserCaptureSettings_1_1;
import com.torronix.scan.eventmodel.maven.MvnUserLink_1_0;
import com.torronix.scan.eventmodel.maven.MvnUserNamedValue_1_0;
import com.torronix.scan.eventmodel.maven.MvnUserTag_1_0;
import com.torronix.scan.eventmodel.maven.builtincache.MvnBuiltInCacheReport_1_0;
import com.torronix.scan.eventmodel.maven.extensions.MvnExtension_1_0;
import com.torronix.scan.eventmodel.maven.pts.MvnNotSelectedTestDurationEstimate_1_0;
import com.torronix.scan.eventmodel.maven.pts.MvnNotSelectedTest_1_0;
import com.torronix.scan.eventmodel.maven.pts.MvnTestSelectionFinished_1_0;
import com.torronix.scan.eventmodel.maven.pts.MvnTestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.maven.pts.MvnTestSelectionStarted_1_0;
import com.torronix.scan.eventmodel.maven.pts.MvnTestSelectionStarted_1_1;
import com.torronix.scan.eventmodel.maven.servercallback.MvnBuildAgentCheckInFinished_1_0;
import com.torronix.scan.eventmodel.maven.test.MvnTestExecutorAssigned_1_0;
import com.torronix.scan.eventmodel.maven.test.MvnTestExecutorReleased_1_0;
import com.torronix.scan.eventmodel.maven.test.MvnTestGoalConfiguration_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnRemoteTestExecutorsRequested_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestDiscoveryFinished_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestDiscoveryStarted_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestDistributionConfiguration_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestInputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestInputFileTransferBatchStarted_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestOutputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.maven.testdistribution.MvnTestOutputFileTransferBatchStarted_1_0;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Each schema version of an event gets its own constant and its own data class, and older versions
 * keep their constants alongside newer ones. For example, MvnTestStarted_1_0 through
 * MvnTestStarted_1_4 each have a constant, and the suffix of each constant name follows the
 * version suffix of its class.
 */
public enum MavenEventType implements DescribedEnum<BuildToolType> {
    /**
     * Declaration order fixes ordinal() and the order that values() returns, and the static block
     * streams values() in that order. Inserting a constant anywhere but the end shifts the ordinal
     * of every constant declared after it.
     */
    MVN_BASIC_MEMORY_STATS_1_0(MvnBasicMemoryStats_1_0.class),
    MVN_BUILD_AGENT_1_0(MvnBuildAgent_1_0.class),
    MVN_BUILD_CACHE_CONFIGURATION_1_0(MvnBuildCacheConfiguration_1_0.class),
    MVN_BUILD_CACHE_PACK_FINISHED_1_0(MvnBuildCachePackFinished_1_0.class),
    MVN_BUILD_CACHE_PACK_STARTED_1_0(MvnBuildCachePackStarted_1_0.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(MvnBuildCacheRemoteLoadFinished_1_0.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(MvnBuildCacheRemoteLoadStarted_1_0.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_0(MvnBuildCacheRemoteStoreFinished_1_0.class),
    MVN_BUILD_CACHE_REMOTE_STORE_STARTED_1_0(MvnBuildCacheRemoteStoreStarted_1_0.class),
    MVN_BUILD_CACHE_UNPACK_FINISHED_1_0(MvnBuildCacheUnpackFinished_1_0.class),
    MVN_BUILD_CACHE_UNPACK_STARTED_1_0(MvnBuildCacheUnpackStarted_1_0.class),
    MVN_BUILD_FINISHED_1_0(MvnBuildFinished_1_0.class),
    MVN_BUILD_MODES_1_0(MvnBuildModes_1_0.class),
    MVN_BUILD_REQUESTED_GOALS_1_0(MvnBuildRequestedGoals_1_0.class),
    MVN_BUILD_STARTED_1_0(MvnBuildStarted_1_0.class),
    MVN_ENCODING_1_0(MvnEncoding_1_0.class),
    MVN_EXCEPTION_DATA_1_0(MvnExceptionData_1_0.class),
    MVN_EXECUTION_FINISHED_1_0(MvnExecutionFinished_1_0.class),
    MVN_EXECUTION_STARTED_1_0(MvnExecutionStarted_1_0.class),
    MVN_FILE_REF_ROOTS_1_0(MvnFileRefRoots_1_0.class),
    MVN_GOAL_EXECUTION_FINISHED_1_0(MvnGoalExecutionFinished_1_0.class),
    MVN_GOAL_EXECUTION_STARTED_1_0(MvnGoalExecutionStarted_1_0.class),
    MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_0(MvnGoalInputsFingerprintingFinished_1_0.class),
    MVN_GOAL_INPUTS_FINGERPRINTING_STARTED_1_0(MvnGoalInputsFingerprintingStarted_1_0.class),
    MVN_HARDWARE_1_0(MvnHardware_1_0.class),
    MVN_JVM_1_0(MvnJvm_1_0.class),
    MVN_LOCALITY_1_0(MvnLocality_1_0.class),
    MVN_OS_1_0(MvnOs_1_0.class),
    MVN_PLUGIN_APPLICATION_1_0(MvnPluginApplication_1_0.class),
    MVN_PLUGIN_1_0(MvnPlugin_1_0.class),
    MVN_PROJECT_FINISHED_1_0(MvnProjectFinished_1_0.class),
    MVN_PROJECT_STARTED_1_0(MvnProjectStarted_1_0.class),
    MVN_PROJECT_STRUCTURE_1_0(MvnProjectStructure_1_0.class),
    MVN_SCOPE_IDS_1_0(MvnScopeIds_1_0.class),
    MVN_SETTINGS_FINISHED_1_0(MvnSettingsFinished_1_0.class),
    MVN_SETTINGS_STARTED_1_0(MvnSettingsStarted_1_0.class),
    MVN_TOOLCHAINS_FINISHED_1_0(MvnToolchainsFinished_1_0.class),
    MVN_TOOLCHAINS_STARTED_1_0(MvnToolchainsStarted_1_0.class),

    /**
     * These three constants have no version siblings yet. A later schema version would be added as
     * a new constant with its own class, as MVN_USER_CAPTURE_SETTINGS_1_1 is further down, and
     * would not replace the class given here.
     */
    MVN_USER_LINK_1_0(MvnUserLink_1_0.class),
    MVN_USER_NAMED_VALUE_1_0(MvnUserNamedValue_1_0.class),
    MVN_USER_TAG_1_0(MvnUserTag_1_0.class),

    MVN_BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(MvnBuildCacheLocalLoadFinished_1_0.class),
    MVN_BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(MvnBuildCacheLocalLoadStarted_1_0.class),
    MVN_BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(MvnBuildCacheLocalStoreFinished_1_0.class),
    MVN_BUILD_CACHE_LOCAL_STORE_STARTED_1_0(MvnBuildCacheLocalStoreStarted_1_0.class),

    /**
     * MVN_GOAL_EXECUTION_FINISHED_1_1 sits far from MVN_GOAL_EXECUTION_FINISHED_1_0 in the list.
     * Lookups go by data class and not by position, so the spacing between versions of one event
     * has no effect on which constant a class resolves to.
     */
    MVN_GOAL_EXECUTION_FINISHED_1_1(MvnGoalExecutionFinished_1_1.class),
    MVN_GOAL_INPUTS_FILE_FINGERPRINT_SETTING_1_0(MvnGoalInputsFileFingerprintSetting_1_0.class),
    MVN_GOAL_INPUTS_FILE_PROPERTY_ROOT_1_0(MvnGoalInputsFilePropertyRoot_1_0.class),
    MVN_GOAL_INPUTS_FILE_PROPERTY_1_0(MvnGoalInputsFileProperty_1_0.class),
    MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_1(MvnGoalInputsFingerprintingFinished_1_1.class),
    MVN_GOAL_INPUTS_IMPLEMENTATION_1_0(MvnGoalInputsImplementation_1_0.class),
    MVN_GOAL_INPUTS_PROPERTY_NAMES_1_0(MvnGoalInputsPropertyNames_1_0.class),
    MVN_GOAL_INPUTS_VALUE_PROPERTIES_1_0(MvnGoalInputsValueProperties_1_0.class),
    MVN_OUTPUT_STYLED_TEXT_1_0(MvnOutputStyledText_1_0.class),
    MVN_SCOPE_IDS_1_1(MvnScopeIds_1_1.class),

    MVN_TEST_CAPTURE_SETTING_1_0(MvnTestCaptureSetting_1_0.class),
    MVN_TEST_FINISHED_1_0(MvnTestFinished_1_0.class),
    MVN_TEST_STARTED_1_0(MvnTestStarted_1_0.class),

    MVN_DEPENDENCY_RESOLUTION_DATA_1_0(MvnDependencyResolutionData_1_0.class),
    MVN_DEPENDENCY_RESOLUTION_FINISHED_1_0(MvnDependencyResolutionFinished_1_0.class),
    MVN_DEPENDENCY_RESOLUTION_STARTED_1_0(MvnDependencyResolutionStarted_1_0.class),
    MVN_REPOSITORY_POLICY_1_0(MvnRepositoryPolicy_1_0.class),
    MVN_REPOSITORY_1_0(MvnRepository_1_0.class),
    MVN_BUILD_SCAN_UPLOAD_SETTINGS_1_0(MvnBuildScanUploadSettings_1_0.class),

    MVN_PROJECT_STRUCTURE_1_1(MvnProjectStructure_1_1.class),

    MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_FINISHED_1_0(MvnDependencyResolutionDownloadFinished_1_0.class),
    MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_STARTED_1_0(MvnDependencyResolutionDownloadStarted_1_0.class),
    MVN_DEPENDENCY_RESOLUTION_DURATION_SUMMARY_1_0(MvnDependencyResolutionDurationSummary_1_0.class),
    MVN_TEST_OUTPUT_1_0(MvnTestOutput_1_0.class),
    MVN_USER_CAPTURE_SETTINGS_1_0(MvnUserCaptureSettings_1_0.class),
    MVN_GOAL_INPUTS_FILE_PROPERTY_1_1(MvnGoalInputsFileProperty_1_1.class),

    MVN_BUILD_CACHE_CONFIGURATION_1_1(MvnBuildCacheConfiguration_1_1.class),
    MVN_BUILD_MODES_1_1(MvnBuildModes_1_1.class),

    /**
     * Here the constant name reads TASK while the data class reads Test. The lookup map keys only
     * on the class, so MvnTestSelectionStarted_1_0 resolves to this constant whatever the name
     * says.
     */
    MVN_TASK_SELECTION_STARTED_1_0(MvnTestSelectionStarted_1_0.class),
    MVN_TASK_SELECTION_FINISHED_1_0(MvnTestSelectionFinished_1_0.class),
    MVN_NOT_SELECTED_TEST_1_0(MvnNotSelectedTest_1_0.class),
    MVN_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0(MvnNotSelectedTestDurationEstimate_1_0.class),

    MVN_TEST_STARTED_1_1(MvnTestStarted_1_1.class),

    MVN_BUILD_CACHE_CONFIGURATION_1_2(MvnBuildCacheConfiguration_1_2.class),

    MVN_GOAL_EXECUTION_FINISHED_1_2(MvnGoalExecutionFinished_1_2.class),

    MVN_EXTENSION_1_0(MvnExtension_1_0.class),

    MVN_TEST_STARTED_1_2(MvnTestStarted_1_2.class),

    MVN_BUILD_CACHE_CONFIGURATION_1_3(MvnBuildCacheConfiguration_1_3.class),

    MVN_TEST_STARTED_1_3(MvnTestStarted_1_3.class),

    /**
     * A major-version bump is still just another constant with a distinct class. It sits beside
     * the 1_0 and 1_1 fingerprinting-finished constants, and toMap accepts it because its class
     * key differs from theirs.
     */
    MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_2_0(MvnGoalInputsFingerprintingFinished_2_0.class),

    MVN_BUILT_IN_CACHE_REPORT_1_0(MvnBuiltInCacheReport_1_0.class),

    MVN_TEST_EXECUTOR_ASSIGNED_1_0(MvnTestExecutorAssigned_1_0.class),
    MVN_TEST_EXECUTOR_RELEASED_1_0(MvnTestExecutorReleased_1_0.class),
    MVN_TEST_GOAL_CONFIGURATION_1_0(MvnTestGoalConfiguration_1_0.class),

    MVN_TEST_INPUT_FILE_TRANSFER_BATCH_STARTED_1_0(MvnTestInputFileTransferBatchStarted_1_0.class),
    MVN_TEST_INPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(MvnTestInputFileTransferBatchFinished_1_0.class),
    MVN_TEST_OUTPUT_FILE_TRANSFER_BATCH_STARTED_1_0(MvnTestOutputFileTransferBatchStarted_1_0.class),
    MVN_TEST_OUTPUT_FILE_TRANSFER_BATCH_FINISHED_1_0(MvnTestOutputFileTransferBatchFinished_1_0.class),

    MVN_TEST_DISCOVERY_STARTED_1_0(MvnTestDiscoveryStarted_1_0.class),
    MVN_TEST_DISCOVERY_FINISHED_1_0(MvnTestDiscoveryFinished_1_0.class),

    MVN_TEST_DISTRIBUTION_CONFIGURATION_1_0(MvnTestDistributionConfiguration_1_0.class),

    /**
     * This constant pairs with MVN_TASK_SELECTION_STARTED_1_0 as the next version of the same
     * event. It wraps MvnTestSelectionStarted_1_1, a class distinct from the one the 1_0 constant
     * wraps.
     */
    MVN_TASK_SELECTION_STARTED_1_1(MvnTestSelectionStarted_1_1.class),
    MVN_REMOTE_TEST_EXECUTORS_REQUESTED_1_0(MvnRemoteTestExecutorsRequested_1_0.class),

    MVN_TEST_STARTED_1_4(MvnTestStarted_1_4.class),

    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_1(MvnBuildCacheRemoteStoreFinished_1_1.class),

    /**
     * This constant is the 1_1 counterpart of MVN_TASK_SELECTION_FINISHED_1_0, even though the two
     * names differ. Both are reached through their own selection-finished data classes.
     */
    MVN_TEST_SELECTION_FINISHED_1_1(MvnTestSelectionFinished_1_1.class),

    MVN_RESOURCE_USAGE_1_0(MvnResourceUsage_1_0.class),
    MVN_USER_CAPTURE_SETTINGS_1_1(MvnUserCaptureSettings_1_1.class),

    MVN_RESOURCE_USAGE_2_0(MvnResourceUsage_2_0.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_2(MvnBuildCacheRemoteStoreFinished_1_2.class),
    MVN_BUILD_MODES_1_2(MvnBuildModes_1_2.class),

    /**
     * The build cache configuration event now has six constants, 1_0 to 1_3, 2_0 and 2_1, each
     * bound to its own class. A duplicate class among them would break the map built in the static
     * block.
     */
    MVN_BUILD_CACHE_CONFIGURATION_2_0(MvnBuildCacheConfiguration_2_0.class),

    MVN_BUILD_AGENT_CHECK_IN_FINISHED_1_0(MvnBuildAgentCheckInFinished_1_0.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1(MvnBuildCacheRemoteLoadFinished_1_1.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_3(MvnBuildCacheRemoteStoreFinished_1_3.class),
    MVN_BUILD_CACHE_REMOTE_FALLBACK_1_0(MvnBuildCacheRemoteFallback_1_0.class),
    MVN_BUILD_MODES_1_3(MvnBuildModes_1_3.class),
    MVN_RESOLVED_ARTIFACT_1_0(MvnResolvedArtifact_1_0.class),
    MVN_BUILD_CACHE_CONFIGURATION_2_1(MvnBuildCacheConfiguration_2_1.class),

    /**
     * The semicolon on its own line closes the constant list, which Java requires before fields
     * and methods can follow. It also lets a new constant be appended after the last one, with a
     * trailing comma, without editing the existing lines.
     */
    ;

    /**
     * This field is assigned once, in the constructor, and never changes afterwards. Through
     * getEventDataClass it also supplies the key under which this constant is stored in
     * eventTypesByDataClass.
     */
    private final Class<? extends EventData> eventDataClass;
    /**
     * This field is not set by the constructor, so it stays null until setDescriptor is called. An
     * enum constant is a single shared instance, so whatever value is stored here is seen by every
     * user of that constant.
     */
    private EnumDescriptor<BuildToolType> descriptor;
    /**
     * This map is the reverse of eventDataClass and holds one entry per constant. Calling get with
     * a class that no constant wraps returns null, and any attempt to modify the map throws
     * UnsupportedOperationException because it is wrapped as unmodifiable.
     */
    private static final Map<? extends Class<? extends EventData>, MavenEventType> eventTypesByDataClass;

    // Descriptors are registered before the lookup map is built.
    static {
        // This line runs only after every constant's constructor has finished, because Java
        // initializes the enum constants before the static code that follows them. That ordering
        // lets register work with fully built constants.
        EnumDescriptor.register(MavenEventType.class, BuildToolType.class, BuildAgentType.MAVEN);
        // Collectors.toMap throws IllegalStateException when two values produce the same key, and
        // during class initialization that surfaces as ExceptionInInitializerError. For example,
        // if MVN_TEST_STARTED_1_4 were given MvnTestStarted_1_3.class, it would collide with
        // MVN_TEST_STARTED_1_3, and the enum would fail to load.
        eventTypesByDataClass = Collections.unmodifiableMap(Arrays.stream(MavenEventType.values())
            .collect(Collectors.toMap(EventDataMapping::getEventDataClass, type -> type)));
    }

    <T extends EventData> MavenEventType(Class<T> eventDataClass) {
        // The constructor only stores the class. Java forbids an enum constructor from reading
        // non-constant static fields, which are not yet initialized while the constants are built,
        // so the reverse map has to be filled in the static block instead. The bound on T limits
        // the argument to Class objects of EventData subtypes.
        this.eventDataClass = eventDataClass;
    }

    @Override
    public EnumDescriptor<BuildToolType> getDescriptor() {
        // This getter returns null if setDescriptor has not yet run for this constant, so callers
        // cannot assume a value before that happens.
        return descriptor;
    }

    @Override
    public void setDescriptor(EnumDescriptor<BuildToolType> descriptor) {
        // Each call replaces the previous descriptor outright, with no check for null and no check
        // for whether a descriptor was already set.
        this.descriptor = descriptor;
    }

    @Override
    public Class<? extends EventData> getEventDataClass() {
        // The static block uses this same getter, through the method reference
        // EventDataMapping::getEventDataClass, to key the reverse map. Because of that, the class
        // returned here always matches the key under which this constant is stored.
        return eventDataClass;
    }

}
