/*
 * Immutable Reportable holding six independent boolean mode flags. The constructor takes them by
 * position as offline, batch, interactive, client, server, continuous, so swapping two arguments
 * causes no compile error.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtBuildModes_1_0 implements Reportable {

    public final boolean offline;
    public final boolean batch;
    public final boolean interactive;
    public final boolean client;
    public final boolean server;
    public final boolean continuous;

    public SbtBuildModes_1_0(boolean offline, boolean batch, boolean interactive, boolean client, boolean server, boolean continuous) {
        this.offline = offline;
        this.batch = batch;
        this.interactive = interactive;
        this.client = client;
        this.server = server;
        this.continuous = continuous;
    }
}
