// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.mintpayments.mintegrate.deviceconnections.Connector;

/** Stops whatever the reader is doing. */
public class ReaderCommandService extends MIURAService {
    public ReaderCommandService(Connector connector) {
        super(connector);
    }

    public void cancel() {
        send(new Request("ABORT", "Cancelled"));
    }
}
