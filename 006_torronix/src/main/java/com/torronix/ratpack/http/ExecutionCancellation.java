package com.torronix.ratpack.http;

import io.netty.channel.Channel;

import ratpack.exec.Execution;
import ratpack.handling.Context;

import com.torronix.ratpack.concurrency.CancellationToken;

public final class ExecutionCancellation {
    private ExecutionCancellation() {
    }

    /**
     * Outside an execution, or in one without a request Context, this returns a token that never
     * cancels. Each call wraps the current channel afresh.
     */
    public static CancellationToken current() {
        return Execution.currentOpt()
            .flatMap(execution -> execution.maybeGet(Context.class))
            .<CancellationToken>map(ctx -> new ChannelCancellation(ctx.getDirectChannelAccess().getChannel()))
            .orElse(CancellationToken.never());
    }

    /**
     * A cancellation checker backed by the Netty channel.
     * It reports cancellation once the channel is closed, which may also happen
     * during shutdown via {@link StreamCanceller}.
     */
    private static final class ChannelCancellation implements CancellationToken {
        private final Channel channel;

        private ChannelCancellation(Channel channel) {
            this.channel = channel;
        }

        @Override
        public boolean isCancelled() {
            // A closed Netty channel never reopens, so once this reports cancellation it stays
            // true.
            return !channel.isOpen();
        }
    }

}
