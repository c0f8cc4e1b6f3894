/*
 * Final immutable event record for a repository: a long id, model id and URL strings, two long
 * policy values, and an optional list of mirrored repository longs. modelId and url go through
 * Preconditions2.checkNotNull, while the mirror list is only wrapped.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.List;

@EventVersion(version = "1.4")
public final class MavenRepository implements Reportable {

    public final long id;
    public final String modelId;
    public final String url;
    public final long releasePolicy;
    public final long snapshotPolicy;

    @Describe(value = "when there are no mirrors defined")
    public final List<Long> mirroredRepositories;

    @JsonCreator
    public MavenRepository(@Inspected long id, String modelId, String url, @Inspected long releasePolicy, @Inspected long snapshotPolicy, @Describe @Inspected List<Long> mirroredRepositories) {
        this.id = id;
        this.modelId = Preconditions2.checkNotNull(modelId);
        this.url = Preconditions2.checkNotNull(url);
        this.releasePolicy = releasePolicy;
        this.snapshotPolicy = snapshotPolicy;
        // mirroredRepositories skips Preconditions2.checkNotNull, in line with its @Describe
        // marker, and goes straight to Preconditions2.immutableList.
        this.mirroredRepositories = Preconditions2.immutableList(mirroredRepositories);
    }

    @Override
    public String toString() {
        // modelId and url print in single quotes. The long values and the mirror list print bare,
        // using the list's own toString.
        return "MvnRepository_1_0{" +
            "id=" + id +
            ", modelId='" + modelId + '\'' +
            ", url='" + url + '\'' +
            ", releasePolicy=" + releasePolicy +
            ", snapshotPolicy=" + snapshotPolicy +
            ", mirroredRepositories=" + mirroredRepositories +
            '}';
    }

}
