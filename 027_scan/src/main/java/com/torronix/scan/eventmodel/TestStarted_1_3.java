/*
 * Holds the start of one test or suite as a value, keyed by task and id, with its place in the
 * test tree through parent, its names, and where it ran. The constructor stores each argument as
 * given and checks only name; equals, hashCode and toString all cover the same eleven fields.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.test.TestExecutorAssignmentReason_1;
import com.torronix.scan.eventmodel.testdistribution.ExecutorRestriction_1;

import java.util.Objects;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * TestStarted_1_0 with the test count of a class, a display name that differs from the name, and
 * where the test ran: the executor's id, the restriction on executors and why it was assigned.
 */
public class TestStarted_1_3 implements EventData {

    /**
     * task and id together identify the test: TestFinished_1_1 repeats both, and TestOutput_1_0
     * repeats task with id as its owner.
     */
    public final long task;
    public final long id;
    @Nullable("for top-level element")
    public final Long parent;
    public final String name;
    @Nullable("for some test descriptors, such as test workers")
    public final String className;
    public final boolean suite;
    @Nullable("when the number of tests in the class is not known")
    public final Integer testCount;
    /**
     * Readers wanting the shown name must fall back to name when this is null: a test named
     * "testAdd" with no separate display name has displayName null.
     */
    @Nullable("when it equals the name")
    public final String displayName;
    @Nullable("for tests not run by an executor")
    public final ExecutorRestriction_1 executorRestriction;
    @Nullable("for tests not run by an executor")
    public final Long executor;
    @Nullable("for tests not run by an executor")
    public final TestExecutorAssignmentReason_1 executorAssignmentReason;

    @JsonCreator
    public TestStarted_1_3(long task, long id, @Nullable Long parent, String name, @Nullable String className, boolean suite,
                           @Nullable Integer testCount, @Nullable String displayName, @Nullable ExecutorRestriction_1 executorRestriction,
                           @Nullable Long executor, @Nullable TestExecutorAssignmentReason_1 executorAssignmentReason) {
        this.task = task;
        this.id = id;
        this.parent = parent;
        // name is the only field passed through checkNotNull; every other reference field may be
        // null, as its annotation states.
        this.name = checkNotNull(name);
        this.className = className;
        this.suite = suite;
        this.testCount = testCount;
        this.displayName = displayName;
        this.executorRestriction = executorRestriction;
        this.executor = executor;
        this.executorAssignmentReason = executorAssignmentReason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TestStarted_1_3 that = (TestStarted_1_3) o;
        // The boxed and string fields go through Objects.equals so null matches null, name uses
        // equals directly because the constructor checked it, and the two executor types are
        // compared by reference with ==.
        return task == that.task && id == that.id && suite == that.suite && Objects.equals(parent, that.parent)
            && name.equals(that.name) && Objects.equals(className, that.className) && Objects.equals(testCount, that.testCount)
            && Objects.equals(displayName, that.displayName) && executorRestriction == that.executorRestriction
            && Objects.equals(executor, that.executor) && executorAssignmentReason == that.executorAssignmentReason;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, so a test with no executor still hashes, and it covers the
        // same fields as equals, so equal records give equal hashes.
        return Objects.hash(task, id, parent, name, className, suite, testCount, displayName, executorRestriction, executor, executorAssignmentReason);
    }

    @Override
    public String toString() {
        // className and displayName are quoted even when null, so a test worker without a class
        // prints className='null'.
        return "TestStarted_1_3{task=" + task + ", id=" + id + ", parent=" + parent + ", name='" + name + "', className='" + className
            + "', suite=" + suite + ", testCount=" + testCount + ", displayName='" + displayName + "', executorRestriction=" + executorRestriction
            + ", executor=" + executor + ", executorAssignmentReason=" + executorAssignmentReason + '}';
    }
}
