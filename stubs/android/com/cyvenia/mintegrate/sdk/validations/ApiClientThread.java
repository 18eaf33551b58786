// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.validations;

/** Prepares a client's adapter off the calling thread. */
class ApiClientThread extends Thread {
    private final ApiClient client;

    ApiClientThread(ApiClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.buildAdapter();
    }
}
