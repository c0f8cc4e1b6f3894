/*
 * Lists the supported JUnit XML dialects, each paired with the parser Dialect constant of the same
 * name. The package-private toParserDialect returns that constant, and ImportJUnitXmlReports uses
 * it to choose how reports are parsed.
 */
package com.torronix.enterprise.gradleplugin.test;

import com.torronix.junit.xml.streaming.parser.Dialect;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.KeepName;

@KeepName @KeepMethods
public enum JUnitXmlDialect {
    ANDROID_CONNECTED(Dialect.ANDROID_CONNECTED),
    ANDROID_FIREBASE(Dialect.ANDROID_FIREBASE);

    private final Dialect parserDialect;

    JUnitXmlDialect(Dialect parserDialect) {
        this.parserDialect = parserDialect;
    }

    Dialect toParserDialect() {
        return parserDialect;
    }
}
