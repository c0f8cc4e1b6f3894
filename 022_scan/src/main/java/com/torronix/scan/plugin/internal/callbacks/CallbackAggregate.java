package com.torronix.scan.plugin.internal.callbacks;

import com.torronix.scan.plugin.internal.events.time.Timestamp;

/**
 * The executions of the callbacks of one owner during one participant. The scan format takes their
 * total time as the aggregate's duration: count holds the milliseconds its finished executions
 * took.
 */
public final class CallbackAggregate {

    final Participant during;
    final Participant owner;
    long count;

    CallbackAggregate(Participant during, Participant owner) {
        this.during = during;
        this.owner = owner;
    }

    Execution start(Timestamp start) {
        return new Execution(start);
    }

    /**
     * One running execution, added to its aggregate when it finishes.
     */
    public final class Execution {
        private final Timestamp start;

        private Execution(Timestamp start) {
            this.start = start;
        }

        /**
         * What ran during the execution belongs to the owner's callbacks.
         */
        public Participant callbackParticipant() {
            return owner.callbackParticipant;
        }

        public void finish(Timestamp end) {
            count += end.wallClock - start.wallClock;
            during.referenced = true;
            owner.referenced = true;
        }
    }
}
