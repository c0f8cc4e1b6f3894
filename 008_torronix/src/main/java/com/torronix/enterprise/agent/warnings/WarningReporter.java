/*
 * Builds one warning sentence per situation from the build tool, server, project and hint strings,
 * and passes it to the consumer given at construction, which decides where warnings go. Each
 * public method goes through report, so the four warnings treat the hint the same way.
 */
package com.torronix.enterprise.agent.warnings;

import com.torronix.enterprise.version.buildagent.BuildToolType;

import java.net.URI;
import java.util.function.Consumer;

/**
 * Words the warnings about authentication and project access that a server answer gives, and
 * hands each to the consumer. A non-null hint is appended to the warning.
 */
public final class WarningReporter {

    private final Consumer<String> warnings;

    public WarningReporter(Consumer<String> warnings) {
        this.warnings = warnings;
    }

    public void reportMissingAuthentication(BuildToolType buildTool, URI server, String accessKeySources, String hint, String details) {
        // Details, when present, follow the sentence after a space, e.g. "...found in X. Key
        // expired."; a null details adds nothing, and the hint comes after either form.
        report("The " + buildTool.displayName() + " build is not authenticated with " + server + ". No access key was found in " + accessKeySources + "."
            + (details == null ? "" : " " + details), hint);
    }

    public void reportProjectAccessRequired(String host, String hint) {
        report("The server " + host + " requires a project id to be set.", hint);
    }

    public void reportProjectAccessDenied(String host, String projectId, String hint) {
        report("Access to project '" + projectId + "' on " + host + " was denied.", hint);
    }

    public void reportInvalidProjectId(String host, String projectId, String hint) {
        report("The project id '" + projectId + "' is not valid on " + host + ".", hint);
    }

    private void report(String message, String hint) {
        warnings.accept(hint == null ? message : message + " " + hint);
    }
}
