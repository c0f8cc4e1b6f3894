/*
 * Holds execution details for one test attempt: a strategy, the cachedRemotely flag, an exit code
 * and an optional host name, created by Jackson through the annotated constructor. It implements
 * no reporting interface and runs no checks on its arguments.
 */
package com.torronix.scan.bzl.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Describe;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTestTargetAttemptExecutionInfo {
    public final String strategy;
    public final boolean cachedRemotely;
    public final int exitCode;
    @Describe
    public final String hostname;

    @JsonCreator
    public BzlTestTargetAttemptExecutionInfo(String strategy, boolean cachedRemotely, int exitCode, @Describe String hostname) {
        // strategy is stored unchecked, yet equals and hashCode call its methods, so both need a
        // non-null strategy; only hostname is handled null-safely.
        this.strategy = strategy;
        this.cachedRemotely = cachedRemotely;
        this.exitCode = exitCode;
        this.hostname = hostname;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTestTargetAttemptExecutionInfo that = (BzlTestTargetAttemptExecutionInfo)o;
            // The flag and exit code are compared before the strings, so differing primitives
            // return early.
            if (this.cachedRemotely != that.cachedRemotely) {
                return false;
            } else if (this.exitCode != that.exitCode) {
                return false;
            } else if (!this.strategy.equals(that.strategy)) {
                return false;
            } else {
                // Two null hostnames count as equal, while a null against a non-null is unequal in
                // either direction.
                return this.hostname != null ? this.hostname.equals(that.hostname) : that.hostname == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // With a strategy hash of 4, cachedRemotely true, exitCode 1 and no hostname, the steps
        // give 4, then 4*31 + 1 = 125, then 125*31 + 1 = 3876, then 3876*31 = 120156.
        int result = this.strategy.hashCode();
        result = 31 * result + (this.cachedRemotely ? 1 : 0);
        result = 31 * result + this.exitCode;
        result = 31 * result + (this.hostname != null ? this.hostname.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BzlTestTargetAttemptExecutionInfo_1_0{strategy='" + this.strategy + '\'' + ", cachedRemotely=" + this.cachedRemotely + ", exitCode=" + this.exitCode + ", hostname='" + this.hostname + '\'' + '}';
    }

}
