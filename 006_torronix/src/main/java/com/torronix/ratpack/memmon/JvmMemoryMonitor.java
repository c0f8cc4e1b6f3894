package com.torronix.ratpack.memmon;

/**
 * Watches garbage collection; closing it stops the watch.
 */
interface JvmMemoryMonitor extends AutoCloseable {

    /**
     * The share of the old generation pool in use after the last collection, from 0 to 1.
     */
    double getOldGenPoolUsedAfterGc();

    /**
     * The share of the recent time window spent in garbage collection, from 0 to 1.
     */
    double getGcOverhead();

    @Override
    void close();
}
