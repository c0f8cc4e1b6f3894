/*
 * Drains the writer's queue on its own thread, running each action against the current listener
 * until the stop marker arrives, then releases the latch that close waits on.
 */
package com.torronix.scan.plugin.internal.event;

final class WriterThread extends Thread {

    private EventWriter writer;

    WriterThread(EventWriter eventWriter, String s) {
        super(s);
        this.writer = eventWriter;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Object o = writer.queue.take();
                if (o == EventWriter.STOP_MARKER) {
                    return;
                } else {
                    EventAction action = (EventAction) o;
                    try {
                        // The listener is read fresh for each action, so once it has been replaced
                        // by the no-op handler, the remaining actions still run but their events
                        // are dropped.
                        action.execute(writer.listener);
                    } catch (Throwable t) {
                        writer.errors.add(t);
                        try {
                            writer.stream.discard();
                        } catch (Throwable t2) {
                            // don't care
                        } finally {
                            writer.listener = NoOpEventHandler.NO_OP;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            try {
                writer.stream.discard();
            } catch (Throwable t2) {
                // don't care
            } finally {
                writer.listener = NoOpEventHandler.NO_OP;
            }
        } finally {
            // The finally block counts down on every exit path, so close does not wait forever.
            writer.finished.countDown();
        }
    }

}
