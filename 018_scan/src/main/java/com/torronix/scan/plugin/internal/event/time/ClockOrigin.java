/*
 * Holds no fields or methods; instances are passed to clock constructors.
 */
package com.torronix.scan.plugin.internal.event.time;

public final class ClockOrigin {

}
