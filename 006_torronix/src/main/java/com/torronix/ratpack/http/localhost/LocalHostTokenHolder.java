/*
 * Holds the one token shared by the file writer and the request check.
 */
package com.torronix.ratpack.http.localhost;

import com.torronix.ratpack.uniqueid.UniqueId;

final class LocalHostTokenHolder {
    final UniqueId generator = UniqueId.generateAlt();
}
