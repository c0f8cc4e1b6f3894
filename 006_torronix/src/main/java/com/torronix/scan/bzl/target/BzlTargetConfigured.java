/*
 * Records a configured target: its id, a configuration id, an optional kind, a test size and tags,
 * created by Jackson through the annotated constructor. Equality and hashing cover all five
 * fields, and targetKind is the only one handled null-safely.
 */
package com.torronix.scan.bzl.target;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.List;
import java.util.Objects;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTargetConfigured implements Reportable {
    public final long id;
    public final long configurationId;
    @Describe
    public final String targetKind;
    public final int testSize;
    public final List<String> tags;

    @JsonCreator
    public BzlTargetConfigured(@Inspected long id, @Describe String targetKind, @Inspected long configurationId, int testSize, List<String> tags) {
        this.id = id;
        // targetKind passes through an optional-value check, and equals and hashCode both handle a
        // null result.
        this.targetKind = Preconditions2.checkOptional(targetKind, "targetKind");
        this.configurationId = configurationId;
        this.testSize = Preconditions2.checkInt(testSize, "testSize");
        this.tags = Preconditions2.notNull(tags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTargetConfigured that = (BzlTargetConfigured)o;
            // The three primitives are compared before the object fields so that mismatches exit
            // cheaply.
            return this.id == that.id && this.configurationId == that.configurationId && this.testSize == that.testSize && Objects.equals(this.targetKind, that.targetKind) && this.tags.equals(that.tags);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = (int)(this.id ^ this.id >>> 32);
        result = 31 * result + (int)(this.configurationId ^ this.configurationId >>> 32);
        result = 31 * result + Objects.hashCode(this.targetKind);
        // With both ids 0, a null targetKind, testSize 2 and empty tags, the steps give 0, 0, 0, 2
        // and finally 31*2 + 1 = 63.
        result = 31 * result + this.testSize;
        result = 31 * result + this.tags.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "BzlTargetConfigured_1_0{id=" + this.id + ", configurationId=" + this.configurationId + ", targetKind='" + this.targetKind + '\'' + ", testSize=" + this.testSize + ", tags=" + this.tags + '}';
    }
}
