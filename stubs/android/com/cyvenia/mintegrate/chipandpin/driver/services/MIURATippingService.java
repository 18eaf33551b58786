// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.mintpayments.mintegrate.deviceconnections.Connector;

/** Asks the card holder for a tip on the reader; the tip (whole cents) comes back as event TIP. */
public class MIURATippingService extends MIURAService {
    private MIURATippingListener listener;

    public MIURATippingService(Connector connector) {
        super(connector);
    }

    public void requestTip(String amount, MIURATippingListener listener) {
        this.listener = listener;
        start(100);
        send(new Request("TIP", amount));
    }

    public void close() {
        stop();
    }

    @Override
    public void onEvent(Response response) {
        if (response.isError()) listener.onError(error(response));
        else if ("TIP".equals(response.getData().get("EVENT"))) listener.onTipEntered(response.getData().get("DF61"));
    }

    public interface MIURATippingListener extends BaseDriverListener {
        void onTipEntered(String tipAmount);
    }
}
