// Stand-in for the card-reader driver the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship.
package com.cyvenia.mintegrate.chipandpin.driver.services;

import com.cyvenia.mintegrate.chipandpin.driver.data.ResponseData;
import com.cyvenia.mintegrate.chipandpin.driver.dto.MIURAError;
import com.cyvenia.mintegrate.chipandpin.driver.request.MIURAPaymentRequest;
import com.cyvenia.mintegrate.chipandpin.driver.request.Request;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURAApplicationSummary;
import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.OnlineAuthorisationResult;
import com.cyvenia.mintegrate.chipandpin.driver.response.Response;
import com.cyvenia.mintegrate.chipandpin.driver.util.TextEncoder;
import com.mintpayments.mintegrate.deviceconnections.Connector;

import java.util.ArrayList;

/**
 * One card transaction on the reader. START hands it the amount; the reader then reports as events
 * (EVENT tag): CARD, PIN, ONLINE (authorisation needed), UPDATE (card result to confirm with the
 * server), REMOVE and DONE, or an error status. The answers go back as AUTH, STATUS, CANCEL and the like.
 */
public class MIURATransactionService extends MIURAService {
    private final MIURATransactionServiceListener listener;
    private boolean starting;

    public MIURATransactionService(MIURATransactionServiceListener listener, Connector connector) {
        super(connector);
        this.listener = listener;
    }

    public void startTransactionWithAmount(MIURAPaymentRequest request) {
        start(200);
        starting = true;
        listener.onPrepareWaitForCard();
        send(new Request("START", request.getAmount(), request.getPaymentMode().name(),
                request.isRefund() ? "REFUND" : request.isVoid() ? "VOID" : "PURCHASE"));
    }

    public void onFinishApplicationSelection(MIURAApplicationSummary application) {
        send(new Request("APPSEL", application.getApplicationId(), application.getApplicationLabel()));
    }

    public void onFinishOnlineAuthorisation(OnlineAuthorisationResult result) {
        send(new Request("AUTH", result.isError() ? "1" : "0", String.valueOf(result.getResponseCode()),
                String.valueOf(result.getTransactionId()), String.valueOf(result.getData()),
                result.getStatus() == null ? "" : result.getStatus().name()));
    }

    public void updateTransactionStatus(boolean updated) {
        send(new Request("STATUS", updated ? "1" : "0"));
    }

    public void onTransactionApproved() {
        send(new Request("APPROVED"));
    }

    public void onFinishCancelTransaction(boolean cancelled, String message) {
        send(new Request("CANCEL", cancelled ? "1" : "0", TextEncoder.encode(message == null ? "" : message)));
    }

    public void showMessageOnDevice(String message) {
        send(new Request("DISPLAY", TextEncoder.encode(message)));
    }

    public void abortAndUnregisterEvents(String message) {
        send(new Request("ABORT", message));
        stop();
    }

    public void abortTransactionOnError(String message) {
        abortAndUnregisterEvents(message);
    }

    public void closeTransaction() {
        send(new Request("CLOSE"));
        stop();
    }

    @Override
    public void onEvent(Response response) {
        ResponseData data = response.getData();
        if (response.isSolicited()) {
            boolean refused = starting && response.isError();
            starting = false;
            if (refused) {
                stop();
                listener.onPaymentError(error(response));
            } else if (response.isError()) {
                listener.onError(error(response));
            }
            return;
        }
        if (response.isError()) {
            listener.onError(error(response));
            return;
        }
        MIURATransactionResponse result = new MIURATransactionResponse(data);
        switch (String.valueOf(data.get("EVENT"))) {
            case "CARD":
                listener.onCardDetected();
                break;
            case "PIN":
                listener.onTerminalStatusChanged(TerminalStatus.TERMINAL_STATUS_PIN_ENTRY.ordinal(), data.get("MSG"));
                break;
            case "APPS":
                ArrayList<MIURAApplicationSummary> applications = new ArrayList<>();
                for (String app : data.get("APPS").split(",")) {
                    MIURAApplicationSummary summary = new MIURAApplicationSummary();
                    summary.setApplicationId(app.split(":")[0]);
                    summary.setApplicationLabel(app.split(":")[1]);
                    applications.add(summary);
                }
                listener.onApplicationSelection(applications);
                break;
            case "ONLINE":
                listener.onOnlineAuthorisationRequired(data.get("EMV"), data.get("SUPP"), result);
                break;
            case "UPDATE":
                listener.onWaitForUpdateTransactionStatus(result);
                break;
            case "REMOVE":
                listener.onWaitForRemoveCard(result);
                break;
            case "DONE":
                stop();
                listener.onTransactionFinished(result);
                break;
            default:
                break;
        }
    }

    /** Compared by ordinal. */
    public enum TerminalStatus {
        TERMINAL_STATUS_PIN_ENTRY, TERMINAL_STATUS_APPLICATION_SELECTION, TERMINAL_STATUS_TRANSACTION_PROCESSING
    }

    public interface MIURATransactionServiceListener extends BaseDriverListener {
        void onPrepareWaitForCard();

        void onCardDetected();

        void onApplicationSelection(ArrayList<MIURAApplicationSummary> options);

        void onOnlineAuthorisationRequired(String token, String path, MIURATransactionResponse response);

        void onWaitForUpdateTransactionStatus(MIURATransactionResponse response);

        void onWaitForRemoveCard(MIURATransactionResponse response);

        void onTransactionFinished(MIURATransactionResponse response);

        void onTerminalStatusChanged(int status, String message);

        void onPaymentError(MIURAError error);
    }
}
