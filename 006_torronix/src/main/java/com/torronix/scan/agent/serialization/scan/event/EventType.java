package com.torronix.scan.agent.serialization.scan.event;

/**
 * An enum of versioned event types of one build tool, each constant carrying its descriptor.
 */
public interface EventType<C> extends EventDataHolder {

    @Override
    EventDescriptor<C> getDescriptor();

    void setDescriptor(EventDescriptor<C> descriptor);
}
