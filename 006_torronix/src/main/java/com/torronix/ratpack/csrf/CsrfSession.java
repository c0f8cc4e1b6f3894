/*
 * Per-request CSRF state that current() fetches from the Ratpack execution, where CsrfFilter
 * registers it.
 */
package com.torronix.ratpack.csrf;

import ratpack.exec.Execution;

public interface CsrfSession {

    static CsrfSession current() {
        return Execution.current().get(CsrfSession.class);
    }

    CsrfStatus check(String value);

    String token();

    void regenerate();

}
