/*
 * Request handler for a virtual terminal payment, shown as a fragment inside the caller's
 * activity. process() runs a state machine: INITIAL moves straight to PROCESS_MAC and calls
 * process again, which asks AccessControlService for SUBMIT_PAYMENT or SUBMIT_REFUND permission
 * through AccessControlCallback. GET_TOKEN requests a transaction token through
 * TransactionTokenCallback, and COMPLETED hands a SubmitPaymentResponse result to the callback.
 * showPaymentPage, given a token, adds the payment fragment to the request's container view. Those
 * callbacks and the fragment listener PaymentCallback2 share session, callback, state and baseUrl
 * with this class.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cyvenia.mintegrate.core.Session;
import com.cyvenia.mintegrate.core.exceptions.MintegrateException;
import com.cyvenia.mintegrate.core.handlers.RequestHandler;
import com.cyvenia.mintegrate.core.requests.SubmitVTPaymentRequest;
import com.cyvenia.mintegrate.core.responses.SubmitPaymentResponse;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.virtualterminal.VirtualTerminalFragment;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.AccessControlService;
import com.cyvenia.mintegrate.sdk.validations.TransactionTokenService;

public class VirtualPaymentHandler implements RequestHandler {

    /**
     * Created once per handler and attached to each fragment that showPaymentPage builds; release
     * detaches it.
     */
    final VirtualTerminalFragment.VirtualTerminalListener fragmentListener = new PaymentCallback2(this);
    SubmitVTPaymentRequest.VTPaymentCallback callback;
    Session session;
    PaymentState state = PaymentState.INITIAL;
    /**
     * Not assigned in this class; showPaymentPage passes whatever value it holds at that moment to
     * the fragment.
     */
    String baseUrl = "";
    private Activity activity;
    private SubmitVTPaymentRequest request;
    private VirtualTerminalFragment fragment;


    public VirtualPaymentHandler(SubmitVTPaymentRequest request,
                                 SubmitVTPaymentRequest.VTPaymentCallback callback,
                                 Session session, Activity activity)
            throws MintegrateException {

        // Activity, request and callback must be non-null, and a region configuration must exist;
        // session is not checked.
        validateArguments(activity, request, callback);
        this.callback = callback;
        this.request = request;
        this.session = session;
        this.activity = activity;

        // A zero or negative container resource ID is rejected because showPaymentPage adds the
        // fragment into that view.
        if (request.getContainerResID() <= 0) {
            throw new IllegalArgumentException("Please set the container ID for Virtual Payment page");
        }
    }

    @Override
    public void validateArguments(Object... args) throws MintegrateException {
        for (Object object : args) {
            if (object == null) throw new MintegrateException("Object passed to Mintegrate SDK is null");
        }

        // Construction also requires a configuration for the current region.
        if (RegionConfigs.getInstance().getConfig(SdkSettings.getRegion()) == null) {
            throw new IllegalArgumentException("failed to initialise region configuration");
        }
    }

    @Override
    public void process(Object result) {
        // LOADING_PAGE, PAGE_LOADED and SEND_RECEIPT have no case, so process does nothing in
        // those states.
        switch (this.state) {
            case INITIAL:
                // INITIAL has no work of its own; it moves to PROCESS_MAC and runs that step
                // within the same call.
                setState(PaymentState.PROCESS_MAC);
                process(null);
                break;
            case PROCESS_MAC:
                submitPayment();
                break;
            case GET_TOKEN:
                requestToken();
                break;
            case COMPLETED:
                // Any other result type, or a null callback after release, ends the call with
                // nothing delivered.
                if (result instanceof SubmitPaymentResponse && callback != null) {
                    callback.onCompletion(session, (SubmitPaymentResponse) result);
                }
                break;
        }
    }

    private void requestToken() {
        TransactionTokenService tokenService = new TransactionTokenService();
        // The token request uses the auth token carried by the caller's request.
        tokenService.setAuthToken(request.getAuthToken());
        tokenService.requestToken(new TransactionTokenCallback(this));
    }

    @Override
    public void cancel() {
        // cancel only marks the handler COMPLETED; it does not stop pending access or token
        // requests, and the fragment stays attached.
        this.setState(PaymentState.COMPLETED);
    }

    @Override
    public void release() {
        // Detaching the listener stops fragment events after release from reaching this handler.
        this.setState(PaymentState.COMPLETED);
        if (fragment != null) {
            fragment.setListener(null);
            fragment = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    void setState(PaymentState state) {
        this.state = state;
    }

    private void submitPayment() {
        String requestType = "SUBMIT_PAYMENT";
        // Refund requests ask access control for SUBMIT_REFUND instead of SUBMIT_PAYMENT.
        if (request.isRefund()) {
            requestType = "SUBMIT_REFUND";
        }
        AccessControlService req = new AccessControlService(SdkSettings.getAppContext().getPackageName(), requestType);
        req.validate(new AccessControlCallback(this));
    }

    void showPaymentPage(String token) {

        fragment = new VirtualTerminalFragment();
        fragment.setListener(fragmentListener);
        fragment.setBaseUrl(this.baseUrl);

        Bundle bundle = new Bundle();
        // The whole request is stored under its simple class name as the key, next to the token,
        // for the fragment to read back.
        bundle.putParcelable(SubmitVTPaymentRequest.class.getSimpleName(), this.request);
        bundle.putString("token", token);
        fragment.setArguments(bundle);

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // add, not replace, keeps any fragment already in the container; commit schedules the
        // change rather than applying it at once.
        transaction.add(this.request.getContainerResID(), fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /**
     * States of the payment flow; process handles INITIAL, PROCESS_MAC, GET_TOKEN and COMPLETED.
     */
    enum PaymentState {
        INITIAL,
        PROCESS_MAC,
        GET_TOKEN,
        LOADING_PAGE,
        PAGE_LOADED,
        SEND_RECEIPT,
        COMPLETED
    }
}
