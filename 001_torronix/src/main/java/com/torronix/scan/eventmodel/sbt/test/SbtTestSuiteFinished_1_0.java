/*
 * Records the end of a suite by its id and a result kept as a free-form string.
 */
package com.torronix.scan.eventmodel.sbt.test;

import com.torronix.scan.model.Reportable;

public final class SbtTestSuiteFinished_1_0 implements Reportable {

    public final long id;
    public final String result;

    public SbtTestSuiteFinished_1_0(long id, String result) {
        this.id = id;
        this.result = result;
    }
}
