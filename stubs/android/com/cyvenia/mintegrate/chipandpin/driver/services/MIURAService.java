// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.cyvenia.mintegrate.chipandpin.driver.util.Dispatcher;
import com.mintpayments.mintegrate.deviceconnections.Connector;

import de.greenrobot.event.EventBus;

/**
 * Base of the reader services. A started service is on the event bus; bytes from the reader,
 * handed to onDataReceived, reach the started services as a Response in onEvent.
 */
public class MIURAService {
    protected Connector connector;

    public MIURAService(Connector connector) {
        this.connector = connector;
    }

    public void start(int priority) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this, priority);
    }

    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /** Bytes handed to a service that is not started are dropped. */
    public void onDataReceived(byte[] data) {
        if (EventBus.getDefault().isRegistered(this)) Dispatcher.post(new Response(data));
    }

    public void onEvent(Response response) {
    }

    protected void send(Request request) {
        if (connector != null && connector.isConnected()) connector.sendCommand(request.getBytes());
    }

    /** A failed reply's status is the reader's error code; its MSG the text. */
    static MIURAError error(Response response) {
        MIURAError error = new MIURAError();
        try {
            error.setErrorCode(Integer.parseInt(response.getStatus()));
        } catch (NumberFormatException e) {
            error.setErrorCode(2000);
        }
        error.setErrorMessage(response.getData().get("MSG"));
        return error;
    }
}
