/*
 * Records a started test: its id, the attempt id it belongs to, an optional parent id, a name and
 * a suite flag, created by Jackson through the annotated constructor. No argument is checked. The
 * boxed parentId and the name may be null, and equals, hashCode and toString all handle that.
 */
package com.torronix.scan.bzl.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

import java.util.Objects;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTestStarted implements Reportable {
    public final long id;
    public final long testTargetAttemptId;
    /**
     * The field is a boxed Long so an absent parent can be stored as null, which a primitive long
     * cannot hold.
     */
    @Describe
    public final Long parentId;
    public final String name;
    public final boolean isSuite;

    @JsonCreator
    public BzlTestStarted(@Inspected long id, @Inspected long testTargetAttemptId, @Inspected @Describe Long parentId, String name, boolean isSuite) {
        this.id = id;
        this.testTargetAttemptId = testTargetAttemptId;
        this.parentId = parentId;
        // equals compares name null-safely, so name may be null.
        this.name = name;
        this.isSuite = isSuite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTestStarted that = (BzlTestStarted)o;
            // Primitives are compared before the nullable fields, and Objects.equals treats two
            // null parentIds as equal.
            return this.id == that.id && this.testTargetAttemptId == that.testTargetAttemptId && this.isSuite == that.isSuite && Objects.equals(this.parentId, that.parentId) && Objects.equals(this.name, that.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the primitives and hashes null as 0, so a test with no parent or name
        // still hashes without error.
        return Objects.hash(new Object[]{this.id, this.testTargetAttemptId, this.parentId, this.name, this.isSuite});
    }

    @Override
    public String toString() {
        // A null name prints as null inside the quotes.
        return "BzlTestStarted_1_0{id=" + this.id + ", testTargetAttemptId=" + this.testTargetAttemptId + ", parentId=" + this.parentId + ", name='" + this.name + '\'' + ", isSuite=" + this.isSuite + '}';
    }
}
