/*
 * Turns the payment server's online authorisation reply into handler state changes and transaction
 * service calls. onSuccess always clears handler.onlineAuthRequest; onError clears it only when it
 * was set and a callback exists, and acts only while the handler waits for online authorisation. A
 * "200" response copies the returned details into the transaction data and payment response, then
 * either cancels or passes a result to onFinishOnlineAuthorisation; "409" starts the
 * duplicate-transaction decision. Code 65 on either path returns the handler to Processing with an
 * error result instead of ending it.
 */
package com.cyvenia.mintegrate.sdk.handlers;

import com.cyvenia.mintegrate.chipandpin.driver.response.MIURATransactionResponse;
import com.cyvenia.mintegrate.chipandpin.driver.response.OnlineAuthorisationResult;
import com.cyvenia.mintegrate.core.exceptions.MintegrateError;
import com.cyvenia.mintegrate.core.responses.OnlineAuthResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

class OnlineAuthorisationListener implements com.cyvenia.mintegrate.sdk.validations.OnlineAuthRequest.OnlineAuthListener {
    final ChipAndPinSubmitHandler handler;

    OnlineAuthorisationListener(ChipAndPinSubmitHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onError(ErrorHolder errorHolder) {
        // Clearing the request before acting means a repeated error for the same request finds it
        // null and is ignored.
        if(this.handler.callback != null && this.handler.onlineAuthRequest != null) {
            this.handler.onlineAuthRequest = null;
            if(this.handler.callback == null) {
                return;
            }

            if(this.handler.state == ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
                // Internal error 65 returns the handler to Processing; any other internal code
                // marks it Completed.
                if(errorHolder.getInternalError() == 65) {
                    this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateProcessing);
                }
                else {
                    this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted);
                }

                if(this.handler.transactionService != null) {
                    OnlineAuthorisationResult result = new OnlineAuthorisationResult();
                    result.setError(true);
                    // The service hears of every failure here with the error flag set, even the 65
                    // case that never reaches the callback.
                    result.setResponseCode(Integer.valueOf(errorHolder.getInternalError()).intValue());
                    this.handler.transactionService.onFinishOnlineAuthorisation(result);
                }

                // External error 45007 also makes the handler prune its stored device info.
                if(errorHolder.getExternalError() == 45007) {
                    this.handler.pruneDeviceInfo();
                }

                // Code 65 keeps the transaction running, so no error is reported.
                if(errorHolder.getInternalError() != 65) {
                    ChipAndPinSubmitHandler handler = this.handler;
                    // The reported state is WaitingForOnlineAuthorisation, the state this branch
                    // was entered in, not the one just set.
                    handler.notifyError(handler.callback, this.handler.session, errorHolder.getInternalError(), errorHolder.getInternalErrorMessage(), errorHolder.getExternalError(), ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
                }
            }
        }
    }

    @Override
    public void onSuccess(OnlineAuthResponse onlineAuthResponse) {
        this.handler.onlineAuthRequest = null;
        // A response arriving after the handler completed, e.g. after onError ended it, is
        // dropped.
        if(this.handler.getState() == ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateCompleted) {
            return;
        }

        if(onlineAuthResponse != null) {
            // Codes are compared as strings, so only an exact "200" matches; a null code would
            // throw here.
            if(onlineAuthResponse.getResponseCode().compareTo("200") == 0) {
                // transactionData is filled first and paymentResponse copied from it, so both hold
                // the same values.
                this.handler.transactionData.setTransactionId(onlineAuthResponse.getTransactionId());
                this.handler.transactionData.setCardHolderName(onlineAuthResponse.getCardHolderName());
                this.handler.transactionData.setApplicationLabel(onlineAuthResponse.getApplicationLabel());
                this.handler.transactionData.setMerchantTradingName(onlineAuthResponse.getMerchantTradingName());
                this.handler.paymentResponse.setTransactionRequestID(this.handler.transactionData.getTransactionId());
                this.handler.paymentResponse.setCardHolderName(this.handler.transactionData.getCardHolderName());
                this.handler.paymentResponse.setApplicationLabel(this.handler.transactionData.getApplicationLabel());
                this.handler.paymentResponse.setMerchantTradingName(this.handler.transactionData.getMerchantTradingName());
                // In any state other than waiting or completed, a successful response cancels the
                // transaction instead.
                if(this.handler.getState() == ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
                    this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateProcessing);
                    if(this.handler.transactionService != null) {
                        // With timeoutDeferred set, the approval is not passed on: a
                        // terminal-disconnected reversal reason is recorded, the transaction
                        // cancelled and the flag cleared.
                        if(this.handler.timeoutDeferred) {
                            if(this.handler.transactionData != null) {
                                this.handler.transactionData.setReversalReason(MIURATransactionResponse.TransactionError.TERMINAL_DISCONNECTED.getErrorCode());
                            }

                            this.handler.cancelTransaction();
                            this.handler.timeoutDeferred = false;
                        }
                        else {
                            OnlineAuthorisationResult result = new OnlineAuthorisationResult();
                            result.setError(false);
                            result.setTransactionId(onlineAuthResponse.getTransactionId());
                            result.setData(onlineAuthResponse.getData());
                            result.setErrorMessage(onlineAuthResponse.getErrorMessage());
                            // Status PENDING_SIGNATURE, matched in any case, marks the result
                            // pending; otherwise its status is left as created.
                            if(onlineAuthResponse.getStatus() != null
                                    && onlineAuthResponse.getStatus().equalsIgnoreCase("PENDING_SIGNATURE")) {
                                result.setStatus(MIURATransactionResponse.MIURATransactionStatus.MIURA_TRANSACTION_PENDING);
                            }

                            // The code here is "200", so the service receives 200.
                            result.setResponseCode(Integer.valueOf(onlineAuthResponse.getResponseCode()).intValue());
                            this.handler.transactionService.onFinishOnlineAuthorisation(result);
                        }
                    }
                }
                else {
                    this.handler.cancelTransaction();
                }
            }
            else if(onlineAuthResponse.getResponseCode().compareTo(String.valueOf(409)) == 0) {
                if(this.handler.getState() == ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForOnlineAuthorisation) {
                    this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateWaitingForDuplicateTransFoundDecision);
                    this.handler.onDuplicateTransactionFound();
                }
                else {
                    ChipAndPinSubmitHandler handler = this.handler;
                    handler.notifyError(handler.callback, this.handler.session, Integer.valueOf(1004).intValue(), "ICC Card Not Detected", 10028, this.handler.state.ordinal(), MintegrateError.DebugDetails.OriginStates.MARK_ORIGIN_AS_PAYMENT_SERVER);
                }
            }
            else if(onlineAuthResponse.getResponseCode().compareTo(String.valueOf(65)) == 0) {
                this.handler.setState(ChipAndPinSubmitHandler.SubmitHandlerState.ChipAndPinSubmitHandlerStateProcessing);
                if(this.handler.transactionService != null) {
                    OnlineAuthorisationResult result = new OnlineAuthorisationResult();
                    result.setError(true);
                    result.setTransactionId(onlineAuthResponse.getTransactionId());
                    result.setData(onlineAuthResponse.getData());
                    result.setErrorMessage(onlineAuthResponse.getErrorMessage());
                    result.setResponseCode(Integer.valueOf(onlineAuthResponse.getResponseCode()).intValue());
                    this.handler.transactionService.onFinishOnlineAuthorisation(result);
                }
            }
        }
    }
}
