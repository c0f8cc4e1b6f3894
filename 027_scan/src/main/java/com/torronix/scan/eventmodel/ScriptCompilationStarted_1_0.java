/*
 * Immutable event for a script compilation that carries two long ids, id and applicationId, both
 * marked @HashId, plus language and stage strings.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class ScriptCompilationStarted_1_0 implements EventData {
    public final long id;
    public final long applicationId;
    public final String language;
    public final String stage;

    /**
     * The two ids are primitives and need no check. language and stage each go through
     * Preconditions.checkNotNull. The final on the id parameter only stops reassignment inside
     * this constructor.
     */
    @JsonCreator
    public ScriptCompilationStarted_1_0(
            @HashId final long id,
            @HashId long applicationId,
            String language,
            String stage
    ) {
        this.id = id;
        this.applicationId = applicationId;
        this.language = Preconditions.checkNotNull(language);
        this.stage = Preconditions.checkNotNull(stage);
    }

    @Override
    public String toString() {
        return "ScriptCompilationStarted_1_0{" +
                "id=" + id +
                ", applicationId=" + applicationId +
                ", language='" + language + '\'' +
                ", stage='" + stage + '\'' +
                '}';
    }
}
