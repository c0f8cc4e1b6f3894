/*
 * Links a tracking visitor id to an email address asynchronously; NOOP completes at once and sends
 * nothing.
 */
package com.torronix.ratpack.usertracking.pardot;

import ratpack.exec.Operation;

public interface CookieLinker {
    CookieLinker NOOP = (visitorId, email) -> Operation.noop();

    Operation linkCookieToProspect(String visitorId, String email);
}
