// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.requests.GetTransactionDetailsRequest;
import com.cyvenia.mintegrate.core.responses.GetTransactionDetailsResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;

/** The transaction-detail fetch with its onResponse/onError callback. */
public class TransactionDetailsValidation extends GetTransactionDetailsValidation {
    public TransactionDetailsValidation(GetTransactionDetailsRequest request) {
        super(request);
    }

    public void start(final Callback callback) {
        send(new Reply.Sink<GetTransactionDetailsResponse>() {
            public void onSuccess(GetTransactionDetailsResponse response) { callback.onResponse(response); }

            public void onError(ErrorHolder error) { callback.onError(error); }
        });
    }

    public interface Callback {
        void onResponse(GetTransactionDetailsResponse response);

        void onError(ErrorHolder error);
    }
}
