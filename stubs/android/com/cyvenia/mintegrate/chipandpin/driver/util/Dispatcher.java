// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.util;

import de.greenrobot.event.EventBus;

/** Hands reader replies and driver events to the services registered on the event bus. */
public class Dispatcher {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
