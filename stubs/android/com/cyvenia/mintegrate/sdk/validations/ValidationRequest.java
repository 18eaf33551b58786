// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.responses.ValidationResponse;
import com.cyvenia.mintegrate.sdk.dto.ErrorHolder;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The access-control gate: asks the server whether this app (package name) may run an action
 * such as SUBMIT_PAYMENT. A refusal arrives as an error with external code 10001.
 */
public class ValidationRequest extends ApiClient {
    private final String packageName;
    private final String action;

    public ValidationRequest(String packageName, String action) {
        super(SdkSettings.getBaseUrl(), "/mintegrate/validate/v4");
        this.packageName = packageName;
        this.action = action;
    }

    void send(Reply.Sink<ValidationResponse> sink) {
        buildAdapter();
        Map<String, String> params = new HashMap<>();
        params.put("packageName", packageName);
        params.put("action", action);
        getRestAdapter().create(ApiEndpoints.GetValidationApi.class).validate(params, new Reply<>(sink, 10001));
    }

    public void validate(final ValidationListener listener) {
        send(new Reply.Sink<ValidationResponse>() {
            public void onSuccess(ValidationResponse response) { listener.onValidated(response); }

            public void onError(ErrorHolder error) {
                listener.onFailure(error);
                listener.onValidationError(error);
            }
        });
    }

    public void execute(ValidationListener listener) {
        validate(listener);
    }

    /** A listener overrides one of the two error methods; the gate calls both. */
    public interface ValidationListener {
        void onValidated(ValidationResponse response);

        default void onFailure(ErrorHolder error) {
        }

        default void onValidationError(ErrorHolder error) {
        }
    }
}
