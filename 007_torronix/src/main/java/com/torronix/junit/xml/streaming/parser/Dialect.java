package com.torronix.junit.xml.streaming.parser;

/**
 * The dialects decide what XML tree structure to expect.
 */
public enum Dialect {

    /**
     * Each constant needs a parser in ReportParser.createParser; otherwise its default branch
     * throws.
     */
    ANDROID_CONNECTED, ANDROID_FIREBASE

}
