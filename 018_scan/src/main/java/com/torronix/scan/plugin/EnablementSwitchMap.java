/*
 * Maps EnablementState ordinals to case numbers, ENABLED to 1 and DISABLED to 2, with other slots
 * staying 0. Each assignment catches NoSuchFieldError, so a missing constant leaves its slot at 0
 * instead of failing class initialisation.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.enablement.EnablementState;

final class EnablementSwitchMap {
    static final int[] $SwitchMap$com$gradle$scan$plugin$internal$enablement$EnablementState = new int[EnablementState.values().length];

    static {
        try {
            $SwitchMap$com$gradle$scan$plugin$internal$enablement$EnablementState[EnablementState.ENABLED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$gradle$scan$plugin$internal$enablement$EnablementState[EnablementState.DISABLED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

    }
}
