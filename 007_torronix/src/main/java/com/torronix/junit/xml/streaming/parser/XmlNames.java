/*
 * QName constants without a namespace, used with getAttributeByName to find the unprefixed name,
 * value and timestamp attributes.
 */
package com.torronix.junit.xml.streaming.parser;

import javax.xml.namespace.QName;

final class XmlNames {

    static final QName NAME_ATTRIBUTE = QName.valueOf("name");
    static final QName VALUE_ATTRIBUTE = QName.valueOf("value");
    static final QName TIMESTAMP_ATTRIBUTE = QName.valueOf("timestamp");

    private XmlNames() {
    }

}
