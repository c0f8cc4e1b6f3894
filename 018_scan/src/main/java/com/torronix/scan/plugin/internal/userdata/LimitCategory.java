package com.torronix.scan.plugin.internal.userdata;

/**
 * The kinds of user data the limits count separately; the warnings report them in this order.
 */
final class LimitCategory {

    static final int TAG = 0;
    static final int VALUE = 1;
    static final int LINK = 2;

    private LimitCategory() {
    }
}
