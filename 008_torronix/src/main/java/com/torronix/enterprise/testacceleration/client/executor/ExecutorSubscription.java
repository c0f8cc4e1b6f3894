package com.torronix.enterprise.testacceleration.client.executor;

/**
 * The executors a test task has asked for, asked again each time waiting for a ready one timed out:
 * whether to fall back to local executors now, and whether waiting on is still worth it.
 */
public interface ExecutorSubscription {

    boolean fallbackToLocal();

    boolean canKeepWaiting();

}
