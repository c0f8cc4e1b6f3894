/*
 * Gives plugin code one handle to the current build's state; every default method reads through
 * getBuild, which implementations supply. Two narrowed views, BuildCacheAccess and
 * TestAccelerationAccess, wrap the same getBuild and expose only the server connection, access key
 * config, configuration and publish decisions they need. Because the defaults call getBuild again
 * on each step, an implementation whose getBuild throws must override any method it wants to keep
 * working.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.client.AgentClient;
import com.torronix.obfuscation.Keep;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.KeepName;
import com.torronix.scan.agent.http.ServerClient;
import com.torronix.scan.plugin.internal.accesskey.provisioning.AccessKeyProvisioner;
import com.torronix.scan.plugin.internal.config.buildscan.BuildScanSettings;
import com.torronix.scan.plugin.internal.config.testacceleration.TestAccelerationConfig;
import com.torronix.scan.plugin.internal.server.connection.ServerConnection;
import com.torronix.scan.plugin.internal.server.publishing.PublishSettings;
import com.torronix.scan.plugin.internal.server.publishing.PublishStatus;
import com.torronix.scan.plugin.internal.service.BuildState;
import com.torronix.scan.plugin.internal.service.PluginLifecycleEvent;
import com.torronix.scan.plugin.internal.service.PluginServiceRef;
import com.torronix.scan.plugin.internal.user.UserInfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Keep
@KeepMethods
@KeepName
public interface StateAccess {

    /**
     * Registry key prefix; BuildScanInitializer appends the InitType suffix to it.
     */
    String EXTENSION_NAME = "gradleEnterpriseStateAccess";

    static StateAccess create(PluginServiceRef serviceRef) {
        // A serializable lambda that does the same as ServiceStateAccess: each getBuild call asks
        // the reference for the current state.
        return (StateAccess & Serializable) () -> serviceRef.get().getState();
    }

    BuildState getBuild();

    /**
     * Sets the lifecycle flag and marks publishing as pending; called from the task graph listener
     * when a publish-previous or provisioning task is scheduled.
     */
    default void willExecutePublishPrevious() {
        getBuild().lifecycle.publishPrevious = true;
        getBuild().publishState.markPending();
    }

    default PreviousBuildHandler getPreviousBuildHandler() {
        return getBuild().previousBuildHandler;
    }

    default AccessKeyProvisioner getAccessKeyProvisioner() {
        return getBuild().accessKeyProvisioner;
    }

    default boolean isAutoApplied() {
        return getBuild().autoApplied;
    }

    default void rootProjectAfterEvaluate() {
        // Runs from the after-evaluate hook; the identity is recorded before the stage event is
        // dispatched.
        getBuild().projectTracker.record(getBuild().buildIdentity.identity());
        getBuild().lifecycle.events.dispatch(PluginLifecycleEvent.Stage.ROOT_PROJECT_EVALUATED);
    }

    default void projectsEvaluated() {
        // Runs from Gradle's projectsEvaluated hook and moves the lifecycle to its TASK_EXECUTION
        // stage.
        getBuild().lifecycle.events.dispatch(PluginLifecycleEvent.Stage.TASK_EXECUTION);
    }

    default ServerConnection getServer() {
        return getBuild().serverState.connection();
    }

    interface BuildCacheAccess extends BuildAccess {
        default ServerConnection getServer() {
            return getBuild().serverState.connection();
        }

        default AgentClient getAccessKeyConfig() {
            return getBuild().agentClient;
        }
    }

    /**
     * The view shares this object's getBuild, so it sees the same state; DetachedStateAccess
     * replaces this method entirely.
     */
    default BuildCacheAccess getBuildCache() {
        return new BuildCacheAccess() {
            @Override
            public BuildState getBuild() {
                return StateAccess.this.getBuild();
            }
        };
    }

    interface TestAccelerationAccess extends BuildAccess {

        default BuildScanSettings getAccelerationSettings() {
            return getBuild().config.buildScan;
        }

        default TestAccelerationConfig getTaskSettings() {
            return getBuild().config.testAcceleration;
        }

        default boolean isEnabled() {
            return getBuild().serverState.accelerationSettings().enabled;
        }

        default boolean isPublishingAllowed() {
            // Publishing is allowed when the server says to always publish or when the publish
            // decision is already YES; any other mode needs the YES decision.
            return getBuild().serverState.publishMode().mode() == PublishSettings.PublishMode.ALWAYS
                    || getBuild().publishState.status() == PublishStatus.Decision.YES;
        }

        default String getBuildId() {
            ServerClient client = getBuild().serverState.connection().client();
            // Null when the connection has no client.
            return client == null ? null : client.buildId();
        }

        default String getUserName() {
            UserInfo userInfo = getBuild().serverState.connection().userInfo();
            // Null when the connection holds no user info.
            return userInfo == null ? null : userInfo.userName;
        }

        default Map<String, List<String>> getAttributes() {
            return getBuild().serverState.connection().attributes().asMap();
        }

        default String getAccessKey() {
            return getBuild().serverState.connection().accessKey();
        }

        default boolean isConnected() {
            return getBuild().serverState.connection().isActive();
        }
    }

    default TestAccelerationAccess getTestAcceleration() {
        return new TestAccelerationAccess() {
            @Override
            public BuildState getBuild() {
                return StateAccess.this.getBuild();
            }
        };
    }

    /**
     * Common base so that both views only need to supply getBuild.
     */
    interface BuildAccess {
        BuildState getBuild();
    }

}
