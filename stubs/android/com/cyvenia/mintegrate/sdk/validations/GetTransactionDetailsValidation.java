// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

/** Fetches one earlier transaction by its request id. */
public class GetTransactionDetailsValidation extends ApiClient {
    private final GetTransactionDetailsRequest request;

    public GetTransactionDetailsValidation(GetTransactionDetailsRequest request) {
        super(SdkSettings.getPaymentsUrl(), "/transactions/getTransactionDetail/v3");
        this.request = request;
    }

    void send(Reply.Sink<GetTransactionDetailsResponse> sink) {
        buildAdapter();
        putHeader("X-AuthToken", request.getAuthToken() == null ? "" : request.getAuthToken());
        Map<String, String> params = new HashMap<>();
        params.put("authToken", request.getAuthToken());
        params.put("transactionRequestId", request.getTransactionSummary().getTransactionRequestID());
        getRestAdapter().create(ApiEndpoints.TransactionApi.class).getTransactionDetail(params, new Reply<>(sink, 10001));
    }

    public void execute(final Callback callback) {
        send(new Reply.Sink<GetTransactionDetailsResponse>() {
            public void onSuccess(GetTransactionDetailsResponse response) { callback.onSuccess(response); }

            public void onError(ErrorHolder error) { callback.onError(error); }
        });
    }

    public interface Callback {
        void onSuccess(GetTransactionDetailsResponse response);

        void onError(ErrorHolder error);
    }
}
