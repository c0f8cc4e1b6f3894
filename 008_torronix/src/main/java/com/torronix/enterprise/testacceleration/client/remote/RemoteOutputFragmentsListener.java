package com.torronix.enterprise.testacceleration.client.remote;

import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;

/**
 * The output handler listener of one test task, for the output fragments its remote agents send
 * back.
 */
public final class RemoteOutputFragmentsListener implements OutputHandlerListener {

    /**
     * The remote run (RemoteTestRun) gives its sessions no output handler, so no output file of its
     * agents is taken and none is left unmerged.
     */
    @Override
    public boolean hasUnmergedFragments() {
        return false;
    }
}
