/*
 * Records a finished test target by its numeric id and an int outcome code, created by Jackson
 * through the annotated constructor. Both fields are primitives, so equals, hashCode and toString
 * need no null handling.
 */
package com.torronix.scan.bzl.test;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.bzl.ApiVersion;
import com.torronix.scan.model.bzl.BazelEventData;
import com.torronix.scan.model.Inspected;
import com.torronix.scan.model.Reportable;

@BazelEventData(version = "1.0")
@ApiVersion(version = "1.0")
public class BzlTestTargetFinished implements Reportable {
    public final long id;
    public final int outcome;

    @JsonCreator
    public BzlTestTargetFinished(@Inspected long id, int outcome) {
        this.id = id;
        // outcome is a raw int, so the constructor accepts any value and equals compares it
        // numerically.
        this.outcome = outcome;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            BzlTestTargetFinished that = (BzlTestTargetFinished)o;
            if (this.id != that.id) {
                return false;
            } else {
                return this.outcome == that.outcome;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = (int)(this.id ^ this.id >>> 32);
        // For id 2 and outcome 3, this gives 2*31 + 3 = 65.
        result = 31 * result + this.outcome;
        return result;
    }

    @Override
    public String toString() {
        return "BzlTestTargetFinished_1_0{id=" + this.id + ", outcome=" + this.outcome + '}';
    }
}
