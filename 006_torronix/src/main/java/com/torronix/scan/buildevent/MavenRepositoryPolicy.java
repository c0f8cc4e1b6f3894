/*
 * Final immutable event record for a repository policy: a long id, an enabled flag, and update and
 * checksum policy strings. Both strings pass through Preconditions2.checkNotNull.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@EventVersion(version = "1.4")
public final class MavenRepositoryPolicy implements Reportable {

    public final long id;
    public final boolean enabled;
    public final String updatePolicy;
    public final String checksumPolicy;

    @JsonCreator
    public MavenRepositoryPolicy(@Inspected long id, boolean enabled, String updatePolicy, String checksumPolicy) {
        this.id = id;
        this.enabled = enabled;
        // Both policy strings are checked, so neither may be absent. The enabled flag is a
        // primitive and always has a value.
        this.updatePolicy = Preconditions2.checkNotNull(updatePolicy);
        this.checksumPolicy = Preconditions2.checkNotNull(checksumPolicy);
    }

    @Override
    public String toString() {
        // Unlike most records here, the policy strings print without surrounding quotes.
        return "MvnRepositoryPolicy_1_0{" +
            "id=" + id +
            ", enabled=" + enabled +
            ", updatePolicy=" + updatePolicy +
            ", checksumPolicy=" + checksumPolicy +
            '}';
    }

}
