package com.torronix.enterprise.gradleplugin.testselection.internal;

/**
 * The default size of a Test task's discovery results cache (build/test-acceleration/discovery-results-cache):
 * how many discovery results the client keeps there (008 DiscoveryResultsCache deletes the oldest
 * beyond it; 0 turns the cache off). The number is taken, the files don't give it.
 */
final class DiscoveryResultsCacheDefaults {

    private DiscoveryResultsCacheDefaults() {
    }

    static Integer maxEntriesCount() {
        return 10;
    }
}
