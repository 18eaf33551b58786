package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.UpdateTransactionsResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for the transaction-info POST. It holds the service but no listener. Its success path
 * casts the body to UpdateTransactionsResponse and then does nothing more, and its failure path
 * does nothing.
 */
class UpdateTransactionCallback implements Callback {
    final UpdateTransactionService service;

    UpdateTransactionCallback(UpdateTransactionService service) {
        this.service = service;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((UpdateTransactionsResponse) o, response);
    }

    public void handleResponse(UpdateTransactionsResponse response, Response retrofit) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
