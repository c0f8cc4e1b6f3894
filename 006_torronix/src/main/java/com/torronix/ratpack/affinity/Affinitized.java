/*
 * Attaches the implementing value to the current Ratpack execution, or to the request that a
 * wrapped handler serves.
 */
package com.torronix.ratpack.affinity;

import ratpack.exec.Execution;
import ratpack.handling.Handler;

public interface Affinitized {
  boolean isData();

  default void bindToExecution() {
    Execution.current().add(this);
  }

  default Handler wrap(Handler handler) {
    return ctx -> {
      // The value is added before delegating, so the wrapped handler can find it on the request.
      ctx.getRequest().add(Affinitized.this);
      handler.handle(ctx);
    };
  }
}
