/*
 * Network client used by ApiClient outside mock mode. Before each connection it installs a
 * TlsSocketFactory built on a TLSv1.2 context as the default for HttpsURLConnection, then opens
 * the connection, stores it on the owning ApiClient so cancel can disconnect it, and sets
 * 60-second timeouts.
 */
package com.cyvenia.mintegrate.sdk.validations;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

class TlsUrlConnectionClient extends UrlConnectionClient {

    final ApiClient owner;

    TlsUrlConnectionClient(ApiClient owner) {

        this.owner = owner;
    }

    @Override
    protected HttpURLConnection openConnection(Request request) throws IOException {


        try {
            SSLContext sc = null;
            sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, null);
            // The default is static, so it applies to every HttpsURLConnection created afterwards.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }


        owner.connection = super.openConnection(request);

        owner.connection.setReadTimeout(60000);
        owner.connection.setConnectTimeout(60000);
        return owner.connection;

    }

}
