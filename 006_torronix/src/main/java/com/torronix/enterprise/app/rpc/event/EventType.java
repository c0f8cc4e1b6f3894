/*
 * Contract for event enums: a name plus the payload's type token.
 */
package com.torronix.enterprise.app.rpc.event;

import com.google.common.reflect.TypeToken;

public interface EventType {

    String name();

    TypeToken<?> getTypeToken();

}
