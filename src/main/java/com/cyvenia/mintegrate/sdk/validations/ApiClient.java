/*
 * Base for the SDK's REST request classes: it stores an endpoint and a request path, and
 * buildAdapter turns them into a Retrofit RestAdapter that sends through MockClient in mock mode
 * or TlsUrlConnectionClient otherwise. Subclasses set their fields, call buildAdapter, then create
 * their endpoint interface from getRestAdapter, so buildAdapter must run first or getRestAdapter
 * returns null. Each build signs requestPath with the merchant name and refreshes the signing
 * headers in the shared headers map.
 */
package com.cyvenia.mintegrate.sdk.validations;

import com.cyvenia.mintegrate.core.models.TransactionConfig;
import com.cyvenia.mintegrate.sdk.dto.RegionConfigs;
import com.cyvenia.mintegrate.sdk.handlers.TransactionOptions;
import com.cyvenia.mintegrate.sdk.utils.RequestSigner;
import com.cyvenia.mintegrate.sdk.utils.SdkSettings;
import com.cyvenia.mintegrate.sdk.validations.mock.MockClient;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.GsonConverter;

public class ApiClient {

    /**
     * Set by TlsUrlConnectionClient each time it opens a connection; stays null in mock mode or
     * before the first real request, so cancel then does nothing.
     */
    protected HttpURLConnection connection;


    private Client client;
    private String requestPath;
    private String endpoint;
    private RestAdapter restAdapter;
    protected GsonConverter converter = null;
    /**
     * Entries persist across builds because the map is never cleared; buildAdapter overwrites its
     * seven fixed keys, so a putHeader for one of those keys made earlier is replaced.
     */
    Map<String, String> headers = new HashMap<String, String>();
    protected boolean mockMode = false;
    private TransactionOptions terminal;
    private String tag = ApiClient.class.getSimpleName();

    public ApiClient(String endpoint, String requestPath) {

        this.endpoint = endpoint;
        this.requestPath = requestPath;
    }

    /*
    Child classes can define mock modes here
     */
    protected void configureMock(MockClient mockClient) {

    }

    public TransactionOptions getTerminal() {
        return terminal;
    }

    public void setTerminal(TransactionOptions terminal) {
        this.terminal = terminal;
    }

    protected void setRequestPath(String requestPath) {
        this.requestPath = requestPath;
    }

    /**
     * Rebuilds the client, signature and adapter on every call, so a resubmit after a failed send
     * gets headers from a new sign call.
     */
    protected void buildAdapter() {

        if (mockMode) {
            client = new MockClient(getTerminal());
            // configureMock runs after the mock is created with the current terminal, so
            // setTerminal must come before buildAdapter for the mock to see it.
            configureMock(((MockClient) client));

        } else {
            client = new TlsUrlConnectionClient(this);
        }

        TransactionConfig config = RegionConfigs.getInstance().getConfig(SdkSettings.getRegion());

        // The signature covers requestPath and the merchant name, so setRequestPath must precede
        // buildAdapter.
        RequestSigner.Signature signer = new RequestSigner().sign(requestPath, SdkSettings.getMerchantName());
        RestAdapter.Builder builder = new RestAdapter.Builder();
        // When no converter is set, the builder keeps its own default.
        if (converter != null) {
            builder.setConverter(converter);
        }

        headers.put("X-ApiKey", SdkSettings.getTerminalId());
        headers.put("X-Timestamp", signer.getTimestamp());
        headers.put("X-Signature", signer.getSignature());
        headers.put("X-Integrator-Name", config.getIntegratorName());
        headers.put("X-ResellerId", config.getResellerId());
        headers.put("Content-type", "application/json");
        headers.put("Accept", "application/json");

        // Endpoints without a scheme get https, or http when they start with the private "192.168." range
        String protocol = "";
        if (endpoint != null && !endpoint.contains("http://") && !endpoint.contains("https://")) {
            if (endpoint.startsWith("192.168."))
                protocol = "http://";
            else
                protocol = "https://";
        } else {
            protocol = "";
        }

        restAdapter = builder
                .setEndpoint(protocol + endpoint)
                .setClient(client)
                .setRequestInterceptor(new HeaderInterceptor(this))
                .build();
    }


    protected String getRequestPath() {
        return requestPath;
    }

    protected RestAdapter getRestAdapter() {
        return restAdapter;
    }


    /** Drops the connection of a request in flight. */
    public void cancel() {
        if (connection != null) connection.disconnect();
    }

    /**
     * Same as cancel; nothing else is freed here.
     */
    public void release() {
        cancel();
    }

    public void startAsync() {
        new ApiClientThread(this).start();
    }

    protected void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    protected String getEndpoint() {
        return endpoint;
    }


}
