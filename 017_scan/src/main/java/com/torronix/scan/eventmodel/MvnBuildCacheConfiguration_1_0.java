/*
 * Immutable record of how the build cache was set up for one build: an optional category and
 * message for why caching is off, plus optional local and remote connector settings. Jackson
 * builds it through the annotated constructor, and toString is its only behaviour.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.buildcache.MvnBuildCacheLocalConnector_1_0;
import com.torronix.scan.eventmodel.buildcache.MvnBuildCacheRemoteConnector_1_0;
import com.torronix.scan.eventmodel.buildcache.MvnBuildCachingDisabledReasonCategory_1;

@MavenVersion
@MavenExtensionVersion
public class MvnBuildCacheConfiguration_1_0 implements EventData {
    @Nullable
    public final MvnBuildCachingDisabledReasonCategory_1 disabledReasonCategory;
    @Nullable
    public final String disabledReason;
    @Nullable
    public final MvnBuildCacheLocalConnector_1_0 local;
    @Nullable
    public final MvnBuildCacheRemoteConnector_1_0 remote;

    /**
     * No argument is checked, so any mix of nulls is accepted, including all four at once.
     */
    @JsonCreator
    public MvnBuildCacheConfiguration_1_0(@Nullable MvnBuildCachingDisabledReasonCategory_1 disabledReasonCategory, @Nullable String disabledReason, @Nullable MvnBuildCacheLocalConnector_1_0 local, @Nullable MvnBuildCacheRemoteConnector_1_0 remote) {
        this.disabledReasonCategory = disabledReasonCategory;
        this.disabledReason = disabledReason;
        this.local = local;
        this.remote = remote;
    }

    @Override
    public String toString() {
        // Only disabledReason is wrapped in quotes, since it is the one String field.
        return "MvnBuildCacheConfiguration_1_0{" +
            "disabledReasonCategory=" + disabledReasonCategory +
            ", disabledReason='" + disabledReason + '\'' +
            ", local=" + local +
            ", remote=" + remote +
            '}';
    }
}
