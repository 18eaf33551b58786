/*
 * Sends one text message, encoded by TextEncoder, to the reader's display as a single command,
 * with no state, reply handling or timeout.
 */
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.mintpayments.mintegrate.deviceconnections.Connector;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextEncoder;
import com.cyvenia.mintegrate.chipandpin.driver.request.DisplayMessageRequest;

public class MIURADisplayMessageService extends MIURAService {

    //#pragma mark - Init methods
    public MIURADisplayMessageService(Connector connector) {
        super(connector);
    }

    //#pragma mark - Public methods
    public void showMessage(String message) {
        // When the connector is null the message is dropped without any error.
        DisplayMessageRequest request = new DisplayMessageRequest(TextEncoder.encode(message));
        if(connector!=null) {
            connector.sendCommand(request.getBytes());
        }
    }
}
