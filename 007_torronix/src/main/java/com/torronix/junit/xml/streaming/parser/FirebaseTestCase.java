package com.torronix.junit.xml.streaming.parser;

import com.torronix.nullability.Nullable;

class FirebaseTestCase extends TestCaseInfo {

    /**
     * The content of the testcase's webLink element, if present.
     */
    @Nullable
    String webLink;

    /**
     * Set from the testcase's flaky attribute and false when it is absent. When true, one passing
     * run is added.
     */
    boolean flaky;

}
