package com.torronix.ratpack.csrf;

import ratpack.session.SessionData;

/**
 * Creates the CSRF state of a request from its session data.
 */
interface CsrfStateFactory {

    CsrfSession create(SessionData session);
}
