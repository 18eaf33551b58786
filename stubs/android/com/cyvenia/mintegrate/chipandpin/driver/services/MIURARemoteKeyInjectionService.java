// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;
import com.mintpayments.mintegrate.deviceconnections.Connector;

/**
 * Remote key injection: the reader gives four blocks (hex) for the key server; the seven key files
 * the server returns go back to the reader, which accepts them only if they were made for it.
 */
public class MIURARemoteKeyInjectionService extends MIURAService {
    private MIURARemoteKeyInjectionListener listener;

    public MIURARemoteKeyInjectionService(Connector connector) {
        super(connector);
    }

    public void startWithOnTerminalResponse(MIURARemoteKeyInjectionListener listener) {
        this.listener = listener;
        start(100);
        listener.onKeyInjectionStart();
        send(new Request("RKI"));
    }

    /** The server's files come in this order: first, second, fourth, third, fifth, sixth, seventh. */
    public void onServerResponse(String first, String second, String fourth, String third, String fifth,
                                 String sixth, String seventh, MIURAError error) {
        if (error != null) {
            send(new Request("ABORT", "Key injection failed"));
            stop();
            return;
        }
        send(new Request("KEYS", first, second, third, fourth, fifth, sixth, seventh));
    }

    public void closeRemoteKeyInjectionService() {
        stop();
    }

    @Override
    public void onEvent(Response response) {
        if (!response.isSolicited()) return;
        ResponseData data = response.getData();
        if (response.isError()) {
            stop();
            listener.onError(error(response));
        } else if (data.get("DFA1") != null) {
            listener.onDeviceResponse(new StringBuffer(data.get("DFA1")), new StringBuffer(data.get("DFA2")),
                    new StringBuffer(data.get("DFA3")), new StringBuffer(data.get("DFA4")));
        } else if (data.get("KEYS") != null) {
            listener.onProgress(1f);
            listener.onComplete();
        }
    }

    public interface MIURARemoteKeyInjectionListener extends BaseDriverListener {
        void onKeyInjectionStart();

        void onDeviceResponse(StringBuffer first, StringBuffer second, StringBuffer third, StringBuffer fourth);

        void onProgress(float progress);

        void onComplete();
    }
}
