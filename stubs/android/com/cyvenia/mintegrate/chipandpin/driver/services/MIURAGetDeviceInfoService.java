// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAGetDeviceInfoResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.mintpayments.mintegrate.deviceconnections.Connector;

/** Reads the reader's serial, model, battery and configuration files. */
public class MIURAGetDeviceInfoService extends MIURAService {
    private final MIURADeviceInfoServiceListener listener;

    public MIURAGetDeviceInfoService(MIURADeviceInfoServiceListener listener, boolean showOnReader, Connector connector) {
        super(connector);
        this.listener = listener;
    }

    public void getDeviceInfo(String deviceName) {
        start(100);
        send(new Request("INFO"));
    }

    public void closeDeviceInfoService() {
        stop();
    }

    @Override
    public void onEvent(Response response) {
        if (!response.isSolicited()) return;
        if (response.isError()) {
            stop();
            listener.onError(error(response));
        } else if (response.getData().get("DF0D") != null) {
            stop();
            listener.onDeviceInfoCompletion(new MIURAGetDeviceInfoResponse(response.getData()));
        }
    }

    public interface MIURADeviceInfoServiceListener extends BaseDriverListener {
        void onDeviceInfoCompletion(MIURAGetDeviceInfoResponse response);
    }
}
