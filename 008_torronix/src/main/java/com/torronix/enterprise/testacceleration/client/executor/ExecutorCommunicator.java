package com.torronix.enterprise.testacceleration.client.executor;

import com.torronix.enterprise.testacceleration.client.agent.AgentDescriptor;
import com.torronix.enterprise.testacceleration.client.executor.event.ExecutionEvent;

/**
 * Told of what an agent's executor reports, e.g. the output files it sends.
 */
public interface ExecutorCommunicator {

    void publish(AgentDescriptor agent, ExecutionEvent event);

}
