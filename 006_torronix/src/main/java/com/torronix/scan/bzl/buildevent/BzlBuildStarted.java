/*
 * Records the command a build started with and its workspace directory, created by Jackson through
 * the annotated constructor. Both strings go through named checks, and equals, hashCode and
 * toString then use them as given.
 */
package com.torronix.scan.bzl.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Reportable;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlBuildStarted implements Reportable {
    public final String command;
    public final String workspaceDirectory;

    @JsonCreator
    public BzlBuildStarted(String command, String workspaceDirectory) {
        // equals and hashCode call methods on both strings directly, so they rely on neither field
        // being null.
        this.command = Preconditions2.checkNotNull(command, "command");
        this.workspaceDirectory = Preconditions2.checkNotNull(workspaceDirectory, "workspaceDirectory");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlBuildStarted that = (BzlBuildStarted)o;
            // command is compared first, and workspaceDirectory is only checked when the commands
            // match.
            if (!this.command.equals(that.command)) {
                return false;
            } else {
                return this.workspaceDirectory.equals(that.workspaceDirectory);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.command.hashCode();
        // With a command hash of 2 and a directory hash of 5, the result is 31*2 + 5 = 67.
        result = 31 * result + this.workspaceDirectory.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlBuildStarted_1_0{command='" + this.command + '\'' + ", workspaceDirectory='" + this.workspaceDirectory + '\'' + '}';
    }
}
