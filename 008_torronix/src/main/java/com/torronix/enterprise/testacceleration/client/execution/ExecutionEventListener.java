package com.torronix.enterprise.testacceleration.client.execution;

import com.torronix.enterprise.testacceleration.client.agent.SessionInfo;
import com.torronix.enterprise.testacceleration.client.executor.ExecutorListener;
import com.torronix.enterprise.testacceleration.client.executor.event.TestPartitionEvent;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.JvmOutputMessage;

/**
 * The events of an execution: its partitions' (as an executor listener), its sessions' (opening, opened,
 * what their test JVM prints outside tests, closing, closed), and partitions that go back to the queue.
 */
public interface ExecutionEventListener extends ExecutorListener {

    void publishOpening(SessionEvents event);

    void publishOpened(SessionEvents event);

    void publishSession(JvmOutputMessage output, SessionInfo session);

    void publishClosing(SessionEvents event);

    void publishClosed(SessionClosedEvent event);

    void publish(TestPartitionEvent event);

}
