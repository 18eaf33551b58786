// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

import java.util.Map;

import retrofit.RequestInterceptor;

/** Puts the client's headers (API key, signature, timestamp, tokens) on each request it sends. */
class HeaderInterceptor implements RequestInterceptor {
    private final ApiClient client;

    HeaderInterceptor(ApiClient client) {
        this.client = client;
    }

    @Override
    public void intercept(RequestFacade request) {
        for (Map.Entry<String, String> header : client.headers.entrySet()) {
            if (header.getValue() != null) request.addHeader(header.getKey(), header.getValue());
        }
    }
}
