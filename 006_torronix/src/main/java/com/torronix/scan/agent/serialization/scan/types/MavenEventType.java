/*
 * Lists the Maven event kinds that can be serialized, one constant per event and version, each
 * bound to the Reportable data class it carries. Several events appear twice, once per version,
 * and each version has its own constant and data class. Registration with EventDescriptor under
 * BuildToolType.MAVEN happens in the static block, after Java has built every constant. Each
 * constant's descriptor then lives in a mutable field reached through getDescriptor and
 * setDescriptor.
 */
package com.torronix.scan.agent.serialization.scan.types;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.serialization.scan.event.EventCategory;
import com.torronix.scan.agent.serialization.scan.event.EventDescriptor;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.buildevent.MvnGoalExecutionFinishedWithOriginTime;
import com.torronix.scan.buildevent.MvnGoalExecutionFinished;
import com.torronix.scan.buildevent.MvnDependencyResolutionFinished;
import com.torronix.scan.buildevent.MvnGoalInputsFileFingerprintSetting;
import com.torronix.scan.buildevent.MvnGoalExecutionStarted;
import com.torronix.scan.buildevent.MvnExecutionFinished;
import com.torronix.scan.buildevent.MvnEncoding;
import com.torronix.scan.buildevent.BasicMemoryStats;
import com.torronix.scan.buildevent.BuildAgent;
import com.torronix.scan.buildevent.BuildAgentInfo;
import com.torronix.scan.buildevent.BuildCacheConfiguration;
import com.torronix.scan.buildevent.BuildCacheLocalLoadFinished;
import com.torronix.scan.buildevent.BuildCacheLocalLoadStarted;
import com.torronix.scan.buildevent.BuildCacheLocalStoreFinished;
import com.torronix.scan.buildevent.BuildCacheLocalStoreStarted;
import com.torronix.scan.buildevent.BuildCachePackFinished;
import com.torronix.scan.buildevent.BuildCachePackStarted;
import com.torronix.scan.buildevent.BuildCacheRemoteLoadFinished;
import com.torronix.scan.buildevent.BuildCacheRemoteLoadStarted;
import com.torronix.scan.buildevent.BuildCacheRemoteStoreFinished;
import com.torronix.scan.buildevent.BuildCacheRemoteStoreStarted;
import com.torronix.scan.buildevent.BuildCacheUnpackFinished;
import com.torronix.scan.buildevent.BuildCacheUnpackStarted;
import com.torronix.scan.buildevent.BuildFinished;
import com.torronix.scan.buildevent.BuildModes;
import com.torronix.scan.buildevent.BuildRequestedGoals;
import com.torronix.scan.buildevent.BuildScanUploadSettings;
import com.torronix.scan.buildevent.BuildStarted;
import com.torronix.scan.buildevent.DependencyResolutionData;
import com.torronix.scan.buildevent.DependencyResolutionDownloadFinished;
import com.torronix.scan.buildevent.DependencyResolutionDownloadStarted;
import com.torronix.scan.buildevent.DependencyResolutionDurationSummary;
import com.torronix.scan.buildevent.GoalExecutionInfo;
import com.torronix.scan.buildevent.GoalInfo;
import com.torronix.scan.buildevent.MavenGoalInputsImplementation;
import com.torronix.scan.buildevent.MavenGoalInputsPropertyNames;
import com.torronix.scan.buildevent.MavenGoalInputsValueProperties;
import com.torronix.scan.buildevent.MavenHardware;
import com.torronix.scan.buildevent.MavenJvm;
import com.torronix.scan.buildevent.MavenLocality;
import com.torronix.scan.buildevent.MavenOs;
import com.torronix.scan.buildevent.MavenPlugin;
import com.torronix.scan.buildevent.MavenPluginApplication;
import com.torronix.scan.buildevent.MavenProjectFinished;
import com.torronix.scan.buildevent.MavenProjectStarted;
import com.torronix.scan.buildevent.MavenProjectStructure;
import com.torronix.scan.buildevent.MavenRepository;
import com.torronix.scan.buildevent.MavenRepositoryPolicy;
import com.torronix.scan.buildevent.MavenScopeIds;
import com.torronix.scan.buildevent.MavenScopeIdsWithWorkspace;
import com.torronix.scan.buildevent.MavenSettingsFinished;
import com.torronix.scan.buildevent.MavenSettingsStarted;
import com.torronix.scan.buildevent.MavenTestCaptureSetting;
import com.torronix.scan.buildevent.MavenTestFinished;
import com.torronix.scan.buildevent.MavenTestOutput;
import com.torronix.scan.buildevent.MavenToolchainsFinished;
import com.torronix.scan.buildevent.MavenToolchainsStarted;
import com.torronix.scan.buildevent.MavenTopLevelProjectStructure;
import com.torronix.scan.buildevent.MavenUserCaptureSettings;
import com.torronix.scan.buildevent.MavenUserLink;
import com.torronix.scan.buildevent.MavenUserNamedValue;
import com.torronix.scan.buildevent.MavenUserTag;
import com.torronix.scan.buildevent.MvnExecutionStarted;
import com.torronix.scan.buildevent.MvnGoalInputsFileProperty;
import com.torronix.scan.buildevent.TaskExecutionInfo;
import com.torronix.scan.buildevent.TestEvent;
import com.torronix.scan.model.buildevent.OwnedSpans;
import com.torronix.scan.model.event.ExceptionGroup;
import com.torronix.scan.buildevent.MvnDependencyResolutionStarted;
import com.torronix.scan.model.events.FileTreeEvent;
import com.torronix.scan.model.events.RootPathsEvent;

/**
 * Catalogue of Maven build events that have a serializer, one constant per event version, in the
 * order of the extension's event types. Each constant is bound to the data class its serializer
 * reads and writes.
 */
public enum MavenEventType implements EventType<EventCategory> {
    /**
     * Many data classes are named differently from their constants; MVN_EXCEPTION_DATA_1_0, for
     * example, is bound to ExceptionGroup. Look up the class for an event in this table rather
     * than inferring it from the name.
     */
    MVN_BASIC_MEMORY_STATS_1_0(BasicMemoryStats.class),
    MVN_BUILD_AGENT_1_0(BuildAgent.class),
    MVN_BUILD_CACHE_CONFIGURATION_1_0(BuildCacheConfiguration.class),
    /**
     * Build cache pack, remote load, remote store and unpack each have a started and a finished
     * constant, bound to separate data classes.
     */
    MVN_BUILD_CACHE_PACK_FINISHED_1_0(BuildCachePackFinished.class),
    MVN_BUILD_CACHE_PACK_STARTED_1_0(BuildCachePackStarted.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_FINISHED_1_0(BuildCacheRemoteLoadFinished.class),
    MVN_BUILD_CACHE_REMOTE_LOAD_STARTED_1_0(BuildCacheRemoteLoadStarted.class),
    MVN_BUILD_CACHE_REMOTE_STORE_FINISHED_1_0(BuildCacheRemoteStoreFinished.class),
    MVN_BUILD_CACHE_REMOTE_STORE_STARTED_1_0(BuildCacheRemoteStoreStarted.class),
    MVN_BUILD_CACHE_UNPACK_FINISHED_1_0(BuildCacheUnpackFinished.class),
    MVN_BUILD_CACHE_UNPACK_STARTED_1_0(BuildCacheUnpackStarted.class),
    MVN_BUILD_FINISHED_1_0(BuildFinished.class),
    MVN_BUILD_MODES_1_0(BuildModes.class),
    MVN_BUILD_REQUESTED_GOALS_1_0(BuildRequestedGoals.class),
    MVN_BUILD_STARTED_1_0(BuildStarted.class),
    MVN_ENCODING_1_0(MvnEncoding.class),
    /**
     * ExceptionGroup comes from the model.event package rather than buildevent.
     * MVN_FILE_REF_ROOTS_1_0 and MVN_GOAL_INPUTS_FILE_PROPERTY_ROOT_1_0 likewise use classes from
     * model.events.
     */
    MVN_EXCEPTION_DATA_1_0(ExceptionGroup.class),
    MVN_EXECUTION_FINISHED_1_0(MvnExecutionFinished.class),
    MVN_EXECUTION_STARTED_1_0(MvnExecutionStarted.class),
    MVN_FILE_REF_ROOTS_1_0(RootPathsEvent.class),
    /**
     * Version 1.0 of goal execution finished. Version 1.1 further down is a separate constant,
     * bound to MvnGoalExecutionFinishedWithOriginTime.
     */
    MVN_GOAL_EXECUTION_FINISHED_1_0(MvnGoalExecutionFinished.class),
    MVN_GOAL_EXECUTION_STARTED_1_0(MvnGoalExecutionStarted.class),
    /**
     * The 1.0 fingerprinting pair binds finished to GoalInfo and started to GoalExecutionInfo.
     * Finished 1.1 further down binds TaskExecutionInfo instead.
     */
    MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_0(GoalInfo.class),
    MVN_GOAL_INPUTS_FINGERPRINTING_STARTED_1_0(GoalExecutionInfo.class),
    MVN_HARDWARE_1_0(MavenHardware.class),
    MVN_JVM_1_0(MavenJvm.class),
    MVN_LOCALITY_1_0(MavenLocality.class),
    MVN_OS_1_0(MavenOs.class),
    MVN_PLUGIN_APPLICATION_1_0(MavenPluginApplication.class),
    MVN_PLUGIN_1_0(MavenPlugin.class),
    MVN_PROJECT_FINISHED_1_0(MavenProjectFinished.class),
    MVN_PROJECT_STARTED_1_0(MavenProjectStarted.class),
    MVN_PROJECT_STRUCTURE_1_0(MavenProjectStructure.class),
    /**
     * Scope ids 1.0. Version 1.1 further down is bound to MavenScopeIdsWithWorkspace.
     */
    MVN_SCOPE_IDS_1_0(MavenScopeIds.class),
    MVN_SETTINGS_FINISHED_1_0(MavenSettingsFinished.class),
    MVN_SETTINGS_STARTED_1_0(MavenSettingsStarted.class),
    MVN_TOOLCHAINS_FINISHED_1_0(MavenToolchainsFinished.class),
    MVN_TOOLCHAINS_STARTED_1_0(MavenToolchainsStarted.class),
    MVN_USER_LINK_1_0(MavenUserLink.class),
    MVN_USER_NAMED_VALUE_1_0(MavenUserNamedValue.class),
    MVN_USER_TAG_1_0(MavenUserTag.class),
    /**
     * The enum follows the extension's order rather than grouping by name, which is why the four
     * local build cache constants sit apart from the other build cache constants.
     */
    MVN_BUILD_CACHE_LOCAL_LOAD_FINISHED_1_0(BuildCacheLocalLoadFinished.class),
    MVN_BUILD_CACHE_LOCAL_LOAD_STARTED_1_0(BuildCacheLocalLoadStarted.class),
    MVN_BUILD_CACHE_LOCAL_STORE_FINISHED_1_0(BuildCacheLocalStoreFinished.class),
    MVN_BUILD_CACHE_LOCAL_STORE_STARTED_1_0(BuildCacheLocalStoreStarted.class),
    MVN_GOAL_EXECUTION_FINISHED_1_1(MvnGoalExecutionFinishedWithOriginTime.class),
    MVN_GOAL_INPUTS_FILE_FINGERPRINT_SETTING_1_0(MvnGoalInputsFileFingerprintSetting.class),
    MVN_GOAL_INPUTS_FILE_PROPERTY_ROOT_1_0(FileTreeEvent.class),
    /**
     * File property 1.0. Version 1.1 at the end of the list is bound to BuildAgentInfo.
     */
    MVN_GOAL_INPUTS_FILE_PROPERTY_1_0(MvnGoalInputsFileProperty.class),
    MVN_GOAL_INPUTS_FINGERPRINTING_FINISHED_1_1(TaskExecutionInfo.class),
    MVN_GOAL_INPUTS_IMPLEMENTATION_1_0(MavenGoalInputsImplementation.class),
    MVN_GOAL_INPUTS_PROPERTY_NAMES_1_0(MavenGoalInputsPropertyNames.class),
    MVN_GOAL_INPUTS_VALUE_PROPERTIES_1_0(MavenGoalInputsValueProperties.class),
    /**
     * MVN_OUTPUT_STYLED_TEXT_1_0 is bound to OwnedSpans from the model.buildevent package, not
     * from the buildevent package most constants here use.
     */
    MVN_OUTPUT_STYLED_TEXT_1_0(OwnedSpans.class),
    MVN_SCOPE_IDS_1_1(MavenScopeIdsWithWorkspace.class),
    MVN_TEST_CAPTURE_SETTING_1_0(MavenTestCaptureSetting.class),
    MVN_TEST_FINISHED_1_0(MavenTestFinished.class),
    MVN_TEST_STARTED_1_0(TestEvent.class),
    MVN_DEPENDENCY_RESOLUTION_DATA_1_0(DependencyResolutionData.class),
    MVN_DEPENDENCY_RESOLUTION_FINISHED_1_0(MvnDependencyResolutionFinished.class),
    MVN_DEPENDENCY_RESOLUTION_STARTED_1_0(MvnDependencyResolutionStarted.class),
    MVN_REPOSITORY_POLICY_1_0(MavenRepositoryPolicy.class),
    MVN_REPOSITORY_1_0(MavenRepository.class),
    MVN_BUILD_SCAN_UPLOAD_SETTINGS_1_0(BuildScanUploadSettings.class),
    /**
     * Project structure 1.1, bound to MavenTopLevelProjectStructure; version 1.0 above uses
     * MavenProjectStructure.
     */
    MVN_PROJECT_STRUCTURE_1_1(MavenTopLevelProjectStructure.class),
    MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_FINISHED_1_0(DependencyResolutionDownloadFinished.class),
    MVN_DEPENDENCY_RESOLUTION_DOWNLOAD_STARTED_1_0(DependencyResolutionDownloadStarted.class),
    MVN_DEPENDENCY_RESOLUTION_DURATION_SUMMARY_1_0(DependencyResolutionDurationSummary.class),
    MVN_TEST_OUTPUT_1_0(MavenTestOutput.class),
    MVN_USER_CAPTURE_SETTINGS_1_0(MavenUserCaptureSettings.class),
    MVN_GOAL_INPUTS_FILE_PROPERTY_1_1(BuildAgentInfo.class);

    /**
     * Set once by the constructor and returned unchanged by getDataClass.
     */
    private final Class<? extends Reportable> dataClass;
    /**
     * Not final: it is null until setDescriptor stores a value, and a later call replaces the
     * earlier one.
     */
    private EventDescriptor<EventCategory> descriptor;

    static {
        // Runs once, when the enum is first initialized, after every constant above has been
        // constructed with its data class.
        EventDescriptor.register(MavenEventType.class, EventCategory.class, BuildToolType.MAVEN);
    }

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances that
     * exist.
     */
    MavenEventType(Class<? extends Reportable> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public EventDescriptor<EventCategory> getDescriptor() {
        return descriptor;
    }

    @Override
    public void setDescriptor(EventDescriptor<EventCategory> descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Class<? extends Reportable> getDataClass() {
        return dataClass;
    }
}
