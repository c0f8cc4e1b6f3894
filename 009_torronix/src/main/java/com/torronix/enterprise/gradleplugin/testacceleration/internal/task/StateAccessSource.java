/*
 * Abstraction over where a StateAccess comes from; the shown implementations return null when none
 * is found.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.scan.plugin.internal.StateAccess;

interface StateAccessSource {

    StateAccess getStateAccess();
}
