/*
 * Receives the outcome of tip entry on the card reader for SubmitPaymentHandler. Both paths close
 * the tipping service first. An entered tip is stored on the payment request and passed to
 * onTipEntered, which adds it to the amount and resumes the payment. A reader error is posted
 * through the handler with external code 10035 and state 0.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.services.MIURATippingService;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;

class TippingListener implements MIURATippingService.MIURATippingListener {
    final SubmitPaymentHandler paymentHandler;

    TippingListener(final SubmitPaymentHandler submitPaymentHandler) {
        this.paymentHandler = submitPaymentHandler;
    }

    @Override
    public void onTipEntered(final String tipAmount) {
        this.paymentHandler.tippingService.close();
        this.paymentHandler.request.setTipAmount(tipAmount);
        this.paymentHandler.onTipEntered(tipAmount);
    }

    @Override
    public void onError(final MIURAError error) {
        this.paymentHandler.tippingService.close();
        this.paymentHandler.postError(paymentHandler.callback,
                paymentHandler.session, 0, "", 10035, 0,
                MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
    }
}
