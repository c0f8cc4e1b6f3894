/*
 * Callback interface for file transfer events. A lambda or class that implements only onEvent gets
 * every kind of event there, because the three typed defaults all forward to it. ByKind reverses
 * that routing: its onEvent dispatches on the event's runtime type to three abstract typed
 * methods.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

/**
 * Told when a transfer starts, progresses and finishes.
 */
@FunctionalInterface
public interface FileTransferListener {

    void onEvent(FileTransferEvent event);

    default void onStart(FileTransferStartEvent event) {
        onEvent(event);
    }

    default void onProgress(FileTransferProgressEvent event) {
        onEvent(event);
    }

    default void onFinish(FileTransferFinishEvent event) {
        onEvent(event);
    }

    /**
     * A listener told of each kind of event by its own method.
     */
    abstract class ByKind implements FileTransferListener {

        @Override
        public void onEvent(FileTransferEvent event) {
            // An event of any other FileTransferEvent type matches no branch and is dropped
            // without notice.
            if (event instanceof FileTransferStartEvent) {
                onStart((FileTransferStartEvent) event);
            } else if (event instanceof FileTransferProgressEvent) {
                onProgress((FileTransferProgressEvent) event);
            } else if (event instanceof FileTransferFinishEvent) {
                onFinish((FileTransferFinishEvent) event);
            }
        }

        /**
         * The typed methods are redeclared abstract, so each subclass must handle every kind. Left
         * as the inherited defaults, they would call onEvent, which calls them back, recursing
         * without end.
         */
        @Override
        public abstract void onStart(FileTransferStartEvent event);

        @Override
        public abstract void onProgress(FileTransferProgressEvent event);

        @Override
        public abstract void onFinish(FileTransferFinishEvent event);

    }
}
