package com.torronix.enterprise.testacceleration.client.executor.remote;

import com.torronix.enterprise.testdistribution.jvmargs.ExecutorSpec;
import com.torronix.enterprise.testdistribution.launcher.SessionOptions;

/**
 * What the sessions of a remote executor are opened with.
 */
interface RemoteOptionsProvider {

    SessionOptions sessionOptions();

    ExecutorSpec launchOptions();

}
