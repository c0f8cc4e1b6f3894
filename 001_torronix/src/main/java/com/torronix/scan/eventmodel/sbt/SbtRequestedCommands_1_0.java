/*
 * Holds a list of command strings. The caller's list is kept by reference, so later changes to it
 * show here.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtRequestedCommands_1_0 implements Reportable {

    public final List<String> commands;

    public SbtRequestedCommands_1_0(List<String> commands) {
        this.commands = commands;
    }
}
