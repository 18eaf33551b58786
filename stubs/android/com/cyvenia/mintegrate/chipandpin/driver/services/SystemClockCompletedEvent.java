// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

/** Posted on the event bus when the reader's clock has been read and, if needed, set. */
public class SystemClockCompletedEvent {
    private final MIURAAdjustSystemClockService service;

    public SystemClockCompletedEvent(MIURAAdjustSystemClockService service) {
        this.service = service;
    }

    public MIURAAdjustSystemClockService getService() {
        return service;
    }
}
