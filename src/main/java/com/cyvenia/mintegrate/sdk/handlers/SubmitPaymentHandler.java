/*
 * Adds optional tip entry on the card reader to the chip-and-PIN payment flow. When tipping is
 * enabled, onSecurityCheckStarted sets the shared global state to 5, and advance starts a tipping
 * service on the reader connection. While in that state, reader data goes to the tipping service
 * instead of the base class. TippingListener passes the entered tip back to onTipEntered, which
 * adds it to the amount, sets state 6 and lets the base flow continue.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;

import com.cyvenia.mintegrate.chipandpin.driver.services.MIURATippingService;
import com.cyvenia.mintegrate.core.PaymentCallback;
import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.requests.SubmitPaymentRequest;
import com.cyvenia.mintegrate.core.responses.TippingResponse;
import com.cyvenia.mintegrate.sdk.reader.ReaderController;
import com.cyvenia.mintegrate.sdk.utils.AmountCalculator;
import com.cyvenia.mintegrate.sdk.validations.ChipAndPinOnlineAuthRequest;
import com.cyvenia.mintegrate.sdk.validations.OnlineAuthRequest;

import java.math.BigInteger;

public class SubmitPaymentHandler extends ChipAndPinSubmitHandler {
    private static final String TAG = SubmitPaymentHandler.class.getName();
    /**
     * This is copied from the request in the constructor and decides, in onSecurityCheckStarted,
     * whether the tipping step runs.
     */
    private boolean tippingEnabled = false;
    SubmitPaymentRequest request;
    PaymentCallback callback;
    /**
     * This is created only when tip entry starts. TippingListener, cancel and destroy close it.
     */
    MIURATippingService tippingService;

    public SubmitPaymentHandler(SubmitPaymentRequest paymentRequest, PaymentCallback paymentCallback,
            Session session, Activity activity) throws MintegrateException {
        super(paymentRequest, activity, session);
        this.callback = paymentCallback;
        this.request = paymentRequest;
        // AmountCalculator recalculates the amount before the request is given to the base class,
        // so later steps and addTip start from that value.
        this.request.setAmount(AmountCalculator.calculate(paymentRequest));
        this.setRequest(this.request);
        this.tippingEnabled = paymentRequest.isTippingEnabled();
        this.setCallback(paymentCallback);
        this.initialize(activity, paymentRequest, paymentCallback);
    }

    @Override
    public void advance(Object object) {
        // State 5: the tip is being entered on the reader.
        if (getGlobalState() != 5) {
            super.advance(object);
        } else {
            // Registering with the reader makes reader data reach onDataReceived, which sends it
            // to the tipping service while the state is 5.
            ReaderController.getInstance().addListener(this);
            this.tippingService = new MIURATippingService(ReaderController.getInstance().getConnector());
            // The tip is requested against the current amount, and the caller is then told the
            // reader is waiting for a tip.
            this.tippingService.requestTip(this.request.getAmount(), new TippingListener(this));
            TippingResponse tippingResponse = new TippingResponse();
            tippingResponse.setTippingState(TippingResponse.TippingState.WaitForTipping);
            this.callback.onAddOnFeatureStateChanged(tippingResponse);
        }
    }

    @Override
    protected void onDuplicateTransactionFound() {
        // A duplicate transaction found by the base class is reported to the caller.
        this.callback.onDuplicateTransactionFound(this.session);
    }

    @Override
    protected OnlineAuthRequest createOnlineAuthRequest() {
        final ChipAndPinOnlineAuthRequest req = new ChipAndPinOnlineAuthRequest();
        req.setEmvData(this.transactionData.getEmvData());
        req.setCode(this.request.getSurchargeAmount());
        req.setTippingEnabled(this.request.isTippingEnabled());
        String tipAmount = this.request.getTipAmount();

        // A missing or empty tip is sent as "0". For example, null and "" both give "0", while
        // "150" is sent as it is.
        if (tipAmount != null && !tipAmount.equals("")) {
            req.setTipAmount(tipAmount);
        } else {
            req.setTipAmount("0");
        }

        return req;
    }

    void onTipEntered(final String tipAmount) {
        // Does nothing once the callback is gone.
        if (this.callback != null) {
            TippingResponse tippingResponse = new TippingResponse();
            tippingResponse.setTippingState(TippingResponse.TippingState.Complete);
            tippingResponse.setTipAmount(tipAmount);
            this.callback.onAddOnFeatureStateChanged(tippingResponse);
            this.request.setAmount(this.addTip(tipAmount));
            // Leaving state 5 sends advance and onDataReceived back to the base class.
            this.setGlobalState(6);
            this.advance(null);
        }
    }

    // Adds the tip to the payment amount.
    private String addTip(final String tip) {
        // Both values are whole-number strings, and a non-numeric one throws
        // NumberFormatException. For example, an amount of "1000" and a tip of "150" give "1150".
        return new BigInteger(this.request.getAmount())
                .add(new BigInteger(tip))
                .toString();
    }

    @Override
    public void onSecurityCheckStarted() {
        // With tipping on, the base class's handling of this event is replaced by the tip step.
        // The base flow resumes from state 6 once the tip is entered.
        if (this.tippingEnabled) {
            this.setGlobalState(5);
            this.advance(null);
        } else {
            super.onSecurityCheckStarted();
        }
    }

    @Override
    public void onDataReceived(final byte[] data) {
        if (getGlobalState() != 5) {
            super.onDataReceived(data);
        } else {
            this.tippingService.onDataReceived(data);
        }
    }

    @Override
    public void cancel() {
        // The tipping service is closed before the base cancel runs, but only when cancel happens
        // during tip entry.
        if (getGlobalState() == 5) {
            this.closeTipping();
        }

        super.cancel();
    }

    @Override
    public void destroy() {
        // The base class is destroyed first. If tip entry was still in progress, the tipping
        // service is closed, the state is set to 7, and error 10001 is posted with the current
        // state ordinal.
        super.destroy();

        if (getGlobalState() == 5) {
            this.closeTipping();
            this.setGlobalState(7);
            this.postError(this.callback,
                    this.session, 0, null, 10001, this.getState().ordinal(),
                    MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_OTHER);
        }
    }

    private void closeTipping() {
        if (this.tippingService != null) {
            this.tippingService.close();
        }
    }
}
