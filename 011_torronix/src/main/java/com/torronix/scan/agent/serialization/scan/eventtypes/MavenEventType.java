/*
 * Binds every Maven build scan event type and schema version to the event data class that carries
 * its payload, and keeps one event descriptor per constant. During class initialization the 116
 * constants are built first, and each stores only its class. The static block then passes the enum
 * class, the schema class and the Maven agent type to EventDescriptor.register. Last, a read-only
 * map from data class to constant is built from values(). Descriptor state lives in each constant,
 * so every holder of that constant shares it. Lookup by class works only while every constant
 * names a different class.
 */
package com.torronix.scan.agent.serialization.scan.eventtypes;

import com.torronix.enterprise.version.buildagent.BuildAgentType;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.maven.MvnArtifactCacheLocation_1_0;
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
import com.torronix.scan.eventmodel.maven.MvnResolvedArtifact_1_1;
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
 * Implementing DescribedEventType ties each constant to an EventSchema descriptor. As the method
 * reference in the map initializer shows, it also makes each constant an EventClassProvider, so
 * its data class can be read generically.
 */
public enum MavenEventType implements DescribedEventType<EventSchema> {

    /**
     * Declaration order fixes each constant's ordinal and the order values() returns, which is
     * also the order the data-class map is filled. Inserting a constant mid-list shifts the
     * ordinal of every constant after it. Adding at the end, where the newer version suffixes sit,
     * leaves earlier ordinals unchanged.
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
    MVN_USER_LINK_1_0(MvnUserLink_1_0.class),
    MVN_USER_NAMED_VALUE_1_0(MvnUserNamedValue_1_0.class),
    MVN_USER_TAG_1_0(MvnUserTag_1_0.class),
    /**
     * Local cache load and store events exist only at version 1_0 here, while remote store
     * finished runs from 1_0 to 1_3. The two sides of the cache are therefore versioned
     * independently, each version with its own constant.
     */
    MVN_BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(MvnBuildCacheLocalLoadFinished_1_0.class),
    MVN_BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(MvnBuildCacheLocalLoadStarted_1_0.class),
    MVN_BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(MvnBuildCacheLocalStoreFinished_1_0.class),
    MVN_BUILD_CACHE_LOCAL_STORE_STARTED_1_0(MvnBuildCacheLocalStoreStarted_1_0.class),
    /**
     * A new schema version is a separate constant with its own data class, not a replacement:
     * MVN_GOAL_EXECUTION_FINISHED_1_0, 1_1 and 1_2 all coexist, and each resolves through its own
     * class.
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
     * Constant names need not match their class names. This constant and
     * MVN_TASK_SELECTION_STARTED_1_1 carry test-selection classes, and the finished event is named
     * TASK at 1_0 but TEST at 1_1. Code that searches by name must use these exact names, while
     * the class map resolves them by class.
     */
    MVN_TASK_SELECTION_STARTED_1_0(MvnTestSelectionStarted_1_0.class),
    MVN_TASK_SELECTION_FINISHED_1_0(MvnTestSelectionFinished_1_0.class),
    MVN_NOT_SELECTED_TEST_1_0(MvnNotSelectedTest_1_0.class),
    MVN_NOT_SELECTED_TEST_DURATION_ESTIMATE_1_0(MvnNotSelectedTestDurationEstimate_1_0.class),
    /**
     * MvnTestStarted has five versions, 1_0 through 1_4, declared at separate places in the list.
     * Each is its own constant and map key, so a MvnTestStarted_1_2 payload maps to
     * MVN_TEST_STARTED_1_2 and never to another version.
     */
    MVN_TEST_STARTED_1_1(MvnTestStarted_1_1.class),
    MVN_BUILD_CACHE_CONFIGURATION_1_2(MvnBuildCacheConfiguration_1_2.class),
    MVN_GOAL_EXECUTION_FINISHED_1_2(MvnGoalExecutionFinished_1_2.class),
    MVN_EXTENSION_1_0(MvnExtension_1_0.class),
    MVN_TEST_STARTED_1_2(MvnTestStarted_1_2.class),
    MVN_BUILD_CACHE_CONFIGURATION_1_3(MvnBuildCacheConfiguration_1_3.class),
    MVN_TEST_STARTED_1_3(MvnTestStarted_1_3.class),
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
    MVN_TASK_SELECTION_STARTED_1_1(MvnTestSelectionStarted_1_1.class),
    MVN_REMOTE_TEST_EXECUTORS_REQUESTED_1_0(MvnRemoteTestExecutorsRequested_1_0.class),
    MVN_TEST_STARTED_1_4(MvnTestStarted_1_4.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_1(MvnBuildCacheRemoteStoreFinished_1_1.class),
    MVN_TEST_SELECTION_FINISHED_1_1(MvnTestSelectionFinished_1_1.class),
    MVN_RESOURCE_USAGE_1_0(MvnResourceUsage_1_0.class),
    MVN_USER_CAPTURE_SETTINGS_1_1(MvnUserCaptureSettings_1_1.class),
    /**
     * MVN_RESOURCE_USAGE_1_0 and 2_0 both stay declared, so either data class still resolves to a
     * constant through the class map.
     */
    MVN_RESOURCE_USAGE_2_0(MvnResourceUsage_2_0.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_2(MvnBuildCacheRemoteStoreFinished_1_2.class),
    MVN_BUILD_MODES_1_2(MvnBuildModes_1_2.class),
    /**
     * Build cache configuration goes from 1_3 to 2_0 and then 2_1. The major step is just another
     * constant and class, handled exactly like the minor ones.
     */
    MVN_BUILD_CACHE_CONFIGURATION_2_0(MvnBuildCacheConfiguration_2_0.class),
    MVN_BUILD_AGENT_CHECK_IN_FINISHED_1_0(MvnBuildAgentCheckInFinished_1_0.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_FINISHED_1_1(MvnBuildCacheRemoteLoadFinished_1_1.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_3(MvnBuildCacheRemoteStoreFinished_1_3.class),
    MVN_BUILD_CACHE_REMOTE_FALLBACK_1_0(MvnBuildCacheRemoteFallback_1_0.class),
    MVN_BUILD_MODES_1_3(MvnBuildModes_1_3.class),
    MVN_RESOLVED_ARTIFACT_1_0(MvnResolvedArtifact_1_0.class),
    MVN_BUILD_CACHE_CONFIGURATION_2_1(MvnBuildCacheConfiguration_2_1.class),
    MVN_ARTIFACT_CACHE_LOCATION_1_0(MvnArtifactCacheLocation_1_0.class),
    /**
     * The semicolon ends the constant list; members follow. If two constants were given the same
     * class, Collectors.toMap below would throw IllegalStateException during class initialization,
     * and the enum would fail to load with an ExceptionInInitializerError. Each new constant
     * therefore needs a class not yet listed.
     */
    MVN_RESOLVED_ARTIFACT_1_1(MvnResolvedArtifact_1_1.class);

    /**
     * Fixed at construction and never reassigned. It is both the payload type for this event and
     * the key this constant is stored under in the class map.
     */
    private final Class<? extends EventData> eventDataClass;
    /**
     * Not final and not set by the constructor, so it stays null until setDescriptor runs. An enum
     * constant is a single instance per class loader, so whatever is stored here is seen by every
     * user of the constant.
     */
    private EventDescriptor<EventSchema> descriptor;

    <T extends EventData> MavenEventType(Class<T> eventDataClass) {
        // The constructor's generic parameter only ensures the argument is an EventData subclass.
        // Nothing else is checked, and the class is stored as given.
        this.eventDataClass = eventDataClass;
    }

    /**
     * Returns whatever setDescriptor stored last, or null if it was never called for this
     * constant. It does no lookup or lazy creation of its own.
     */
    @Override
    public EventDescriptor<EventSchema> getDescriptor() {
        return descriptor;
    }

    /**
     * Overwrites any earlier descriptor without checking, so a second call replaces the first for
     * every user of this constant.
     */
    @Override
    public void setDescriptor(EventDescriptor<EventSchema> descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Supplies the key for the class map below through the EventClassProvider method reference.
     * Its result must stay constant for that map to remain consistent.
     */
    @Override
    public Class<? extends EventData> getEventDataClass() {
        return eventDataClass;
    }

    // Assigns descriptors to all Maven event types.
    static {
        // Runs once, when the enum is first initialized and after all constants exist, so register
        // can reach every constant. It appears before the map initializer, so the map is built
        // only after this call returns, and an exception here stops the map from being built at
        // all.
        EventDescriptor.register(MavenEventType.class, EventSchema.class, BuildAgentType.MAVEN);
    }

    /**
     * Built from values() in declaration order, mapping each data class to its constant, e.g.
     * MvnResolvedArtifact_1_1.class to MVN_RESOLVED_ARTIFACT_1_1. With 116 distinct classes it
     * holds 116 entries, and get returns null for a class not listed. The unmodifiable wrapper
     * makes remove or clear throw UnsupportedOperationException.
     */
    private static final Map<? extends Class<? extends EventData>, MavenEventType> EVENT_DATA_CLASS_MAP =
        Collections.unmodifiableMap(Arrays.stream(MavenEventType.values())
            .collect(Collectors.toMap(EventClassProvider::getEventDataClass, eventType -> eventType)));

}
