// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.requests.GetTransactionsRequest;
import com.cyvenia.mintegrate.core.responses.TransactionsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

public class TransactionHistoryService extends ApiClient {
    private final GetTransactionsRequest request;

    public TransactionHistoryService(GetTransactionsRequest request) {
        super(SdkSettings.getPaymentsUrl(), "/transactions/getTransactionHistory/v3");
        this.request = request;
    }

    public void fetch(final TransactionHistoryListener listener) {
        buildAdapter();
        putHeader("X-AuthToken", request.getAuthToken() == null ? "" : request.getAuthToken());
        Map<String, String> params = new HashMap<>();
        params.put("authToken", request.getAuthToken());
        getRestAdapter().create(ApiEndpoints.TransactionApi.class).getTransactionHistory(params,
                new Reply<>(new Reply.Sink<TransactionsResponse>() {
                    public void onSuccess(TransactionsResponse response) { listener.onTransactionsLoaded(response); }

                    public void onError(ErrorHolder error) { listener.onError(error); }
                }, 10001));
    }

    public interface TransactionHistoryListener {
        void onTransactionsLoaded(TransactionsResponse response);

        void onError(ErrorHolder error);
    }
}
