/*
 * Runs one HTTP request on an AsyncTask background thread and hands the response text, with the
 * request's TAG, to an OnTaskCompleted listener on the UI thread. doInBackground picks the route
 * from TAG: the POS-mate tags use HTTPS or HTTP by URL scheme, the Paytm tag does a bare GET, and
 * the AuthToken tags POST form-encoded credentials. Every other tag goes through uploadData, which
 * sends a multipart, form or GET request. onPreExecute may show a spinner that onPostExecute
 * dismisses. On a network exception the task cancels itself and offers a retry dialog that starts
 * a fresh handler on the saved URL.
 */
package com.nz.appos.webservice;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nz.appos.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpHandler extends AsyncTask<Object, Object, Object> {

    /**
     * URL of the current run, saved in doInBackground so the retry dialog can resend the same
     * request.
     */
    private String dup_url="";
    private ProgressDialog progress;
    private OnTaskCompleted listener;
    /**
     * Defaults to true; setProgressFlag must be called before execute, because onPreExecute reads
     * this flag.
     */
    private boolean visible = true;
    private Context mContext;
    private OkHttpClient client;
    /**
     * Stays null with the listener/TAG/Activity constructor, so requests made that way carry no
     * parameters.
     */
    private HashMap<String, String> postDataParams;
    private String TAG;
    String msg = "Loading.......";
    /**
     * Set only by the second constructor; showAlert falls back to it when mContext is not an
     * Activity.
     */
    private Activity baseActivity;

    /***
     * Constructor called with arguments Context, OnTaskCompleted Interface
     * object, post data and the API tag of the request
     */
    public OkHttpHandler(Context context,
                         OnTaskCompleted listener, HashMap<String, String> postDataParams, String TAG) {
        this.listener = listener;
        client = new OkHttpClient();
        this.TAG = TAG;
        this.mContext = context;
        this.postDataParams = postDataParams;

    }

    /**
     * Leaves mContext and postDataParams null, so no spinner is shown, and a retry launched from
     * the alert uses baseActivity as its context.
     */
    public OkHttpHandler(OnTaskCompleted listener, String TAG, Activity baseActivity) {
        this.client = new OkHttpClient();
        this.listener = listener;

        this.TAG = TAG;
        this.baseActivity = baseActivity;
    }

    /**
     * Joins the lines of a response read as ISO-8859-1, dropping the line breaks; any read error
     * is printed and "" is returned.
     */
    private String decodeResponse(InputStream is){
        String output = "";
        try{

            BufferedReader br =
                    new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            is.close();
            output = sb.toString();
            Log.v("PAY_QR", output);
        } catch(Exception ex){ex.printStackTrace();}
        return  output;
    }

    /**
     * Takes effect only if set before execute(), since onPreExecute runs first.
     */
    public void setProgressFlag(boolean flag) {
        this.visible = flag;
    }

    public void setProgressMessage(String message) {
        this.msg = message;
    }

    /**
     * Method for converting post data hashmap to a url-encoded form string
     *
     * @param params Post data.
     */

    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // Entries come in HashMap iteration order, each key and value URL-encoded as UTF-8:
        // {grant_type=client_credentials} gives grant_type=client_credentials, and an empty map
        // gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Returns the response body as text; on any exception it returns whatever was read so far
     * (usually ""), after cancelling the task and showing the retry dialog.
     */
    private String uploadData(String url, HashMap<String, String> params, String TAG) {
        // Only spaces are escaped; other characters in the URL are passed through as given.
        String newUrl = url.replace(" ", "%20");
        String finalresponse = "";
        try {
            // These three tags post their parameters through MultipartUtility; the request is sent
            // and the reply bytes are decoded as ISO-8859-1.
            if (TAG.equalsIgnoreCase("api/add_product") || TAG.equalsIgnoreCase("api/update_product") || TAG.equalsIgnoreCase("api/update_company_details")) {
                URL u = new URL(newUrl);
                MultipartUtility http = new MultipartUtility(u, "POST");
                http.addFilePartData(params);
                final byte[] result = http.finish();
                InputStream myInputStream = new ByteArrayInputStream(result);
                finalresponse = decodeResponse(myInputStream);
            } else {
                Log.v("SERVERRESPONSE", "inside upload data try else");
                // With parameters, each one becomes a text part of a multipart/form-data POST sent
                // through OkHttp; without parameters the request falls through to a plain GET.
                if (params != null) {
                    MultipartBody.Builder mBody = new MultipartBody.Builder();
                    mBody.setType(MultipartBody.FORM);

                    for (Map.Entry<String, String> map : params.entrySet()) {
                        mBody.addFormDataPart(map.getKey(), map.getValue());
                    }
                    mBody.build();

                    RequestBody requestBody = mBody.build();
                    Request.Builder reqBuild = new Request.Builder();


                    // The later post(requestBody) replaces the empty body given to method(), so
                    // the multipart body is what gets sent.
                    Request request = reqBuild
                            .url(newUrl)
                            .method("POST", RequestBody.create(null, new byte[0]))
                            .post(requestBody)
                            .build();
                    try {


                        // Blocking call; this is safe here only because doInBackground runs off
                        // the UI thread.
                        Response response = client.newCall(request).execute();


                        Log.v("SERVERRESPONSE", "Code " + response.code());
                        if (response.code() == 200) {
                            // The body is returned for any status code, so a server error message
                            // also reaches the listener as the response.
                            finalresponse = response.body() != null ? response.body().string() : "";
                        } else {
                            finalresponse = response.body() != null ? response.body().string() : "";
                        }
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();

                    }


                } else {
                    // Parameterless GET with 15-second connect and read timeouts; a timeout lands
                    // in the SocketTimeoutException handler below.
                    URL urlTemp = new URL(newUrl);
                    HttpURLConnection connection = (HttpURLConnection) urlTemp.openConnection();
                    connection.setReadTimeout(15000);
                    connection.setConnectTimeout(15000);
                    connection.setRequestMethod("GET");

                    Log.v("SERVERRESPONSE", "inside else");

                    Log.v("SERVERRESPONSE", "" + connection.getResponseCode());

                    final int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            finalresponse += line;
                        }
                        br.close();
                    } else {
                        // Non-200 replies are read from the error stream, so the listener gets the
                        // server's error body rather than "".
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            finalresponse += line;
                        }
                        br.close();
                    }
                    connection.disconnect();

                }
            }
        } catch (SocketTimeoutException timeout) {
            // cancel(true) marks the task cancelled, so AsyncTask will not call onPostExecute; the
            // listener hears nothing and the retry dialog is the only outcome shown.
            timeout.printStackTrace();
            cancel(true);
            if (progress != null) progress.dismiss();
            showAlert();
        } catch (Exception e) {
            cancel(true);
            e.printStackTrace();
            if (progress != null) progress.dismiss();
            showAlert();
        }

        // Logged under the request's own TAG as well as a fixed tag.
        Log.v(TAG, "Response: " + finalresponse);
        Log.v("SERVERRESPONSE", finalresponse);
        return finalresponse;
    }

    /**
     * GET over HttpsURLConnection with the platform's default trust, 15-second timeouts and the
     * same error handling as uploadData; params and TAG are only used for logging, not sent.
     */
    private String uploadHttpsData(String url, HashMap<String, String> params, String TAG) {
        String newUrl = url.replace(" ", "%20");
        String finalresponse = "";
        try {
            URL urlTemp = new URL(newUrl);
            HttpsURLConnection connection = (HttpsURLConnection) urlTemp.openConnection();
            connection.setReadTimeout(15000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            final int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line = "";
                while ((line = br.readLine()) != null) {
                    finalresponse += line;
                }
                br.close();
            } else {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line = "";
                while ((line = br.readLine()) != null) {
                    finalresponse += line;
                }
                br.close();
            }
            connection.disconnect();

        } catch (SocketTimeoutException timeout) {
            timeout.printStackTrace();
            cancel(true);
            if (progress != null) progress.dismiss();
            showAlert();
        } catch (Exception e) {
            cancel(true);
            e.printStackTrace();
            if (progress != null) progress.dismiss();
            showAlert();
        }

        Log.v(TAG, "Response: " + finalresponse);


        return finalresponse;
    }

    /**
     * Builds a TLS context that trusts only the certificate in the asset file; any failure is
     * printed and null is returned.
     */
    private SSLContext returnSslContext() {
        SSLContext context = null;
        try {
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // Needs mContext; with the second constructor it is null, the exception is caught and
            // the method returns null.
            InputStream caInput = mContext.getAssets().open("myposmate_cert.cer");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; only the trust managers
            // are customised.
            context.init(null, tmf.getTrustManagers(), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return context;
    }

    @Override
    protected String doInBackground(Object... params) {
        // Saved before any network work so that showAlert, called from a failure, can retry this
        // URL.
        dup_url = params[0].toString();
        // POS-mate transaction, QR and refund requests choose HTTPS or HTTP by the URL's scheme.
        if (TAG.equalsIgnoreCase("get_txn_posmate") || TAG.equalsIgnoreCase("posmate_qr_req") || TAG.contains("refundNow")) {
            if (params[0].toString().contains("https://")) {
                return uploadHttpsData(params[0].toString(), postDataParams, TAG);
            } else {
                return uploadData(params[0].toString(), postDataParams, TAG);
            }
        }else if (TAG.equalsIgnoreCase("get_txn_paytm")) {
            // Stays "" unless the reply is 200, so a failed Paytm lookup reaches the listener as
            // an empty string with no retry dialog.
            String responseStr = "";
            try {
                URL linkurl = new URL(params[0].toString());
                Log.v("RESPONSE", "" + linkurl);
                HttpURLConnection linkConnection = (HttpURLConnection) linkurl.openConnection();
                final int responseCode = linkConnection.getResponseCode();
                Log.v("RESPONSE", "" + responseCode);
                if (responseCode == 200) {

                    InputStream linkinStream = linkConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i;
                    while ((i = linkinStream.read()) != -1) {
                        baos.write(i);
                    }
                    linkinStream.close();
                    byte[] data = baos.toByteArray();
                    // Decoded with the platform default charset, unlike decodeResponse, which uses
                    // ISO-8859-1.
                    responseStr = new String(data);
                }
                linkConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v("RESPONSE", "" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("RESPONSE", "" + e.getMessage());
            }
            Log.v("RESPONSE", responseStr);
            return responseStr;
        } else if (TAG.equals("AuthToken") || TAG.equals("AuthTokenCloseTrade")) {
            // HTTP Basic credentials, Base64-encoded with no line wrap.
            String authorization = AppConstants.CLIENT_ID + ":" + AppConstants.CLIENT_SECRET;

            String auth = new String(Base64.encode(authorization.getBytes(),
                    Base64.NO_WRAP));
            String responseStr = "";
            try {
                URL linkurl = new URL(params[0].toString());
                Log.v("RESPONSE", "" + linkurl);
                HttpURLConnection linkConnection = (HttpURLConnection) linkurl.openConnection();
                // The token request is a form POST: the client id and secret travel in the Basic
                // header, and the other fields are in the body.
                linkConnection.setRequestMethod("POST");
                linkConnection.addRequestProperty("Authorization", "Basic " + auth);
                linkConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                linkConnection.setDoInput(true);
                linkConnection.setDoOutput(true);
                OutputStream os = linkConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is postDataParams encoded by getPostDataString, so this path needs the
                // constructor that supplies parameters.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();
                final int responseCode = linkConnection.getResponseCode();
                Log.v("RESPONSE", "" + responseCode);
                // Only a 200 reply is read; any other status, or an IOException, gives the
                // listener "".
                if (responseCode == 200) {

                    InputStream linkinStream = linkConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int i;
                    while ((i = linkinStream.read()) != -1) {
                        baos.write(i);
                    }
                    linkinStream.close();
                    byte[] data = baos.toByteArray();
                    responseStr = new String(data);
                }
                linkConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.v("RESPONSE", "" + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.v("RESPONSE", "" + e.getMessage());
            }
            Log.v("RESPONSE", responseStr);
            return responseStr;

        } else {
            // Every other TAG goes through uploadData, including the multipart product and company
            // uploads.
            return uploadData(params[0].toString(), postDataParams, TAG);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        try {

            // The spinner exists only if onPreExecute created it, so the null check covers
            // headless runs.
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }

            // Pass the result from doInBackground to onTaskCompleted method
            // of OnTaskCompleted interface
            listener.onTaskCompleted(result.toString(), TAG);
        } catch (Exception exp) {
            // Exceptions thrown by the listener are logged here and not rethrown, so a failing
            // callback does not crash the UI thread.
            Log.e("ReadJSONFeedTask", "" + exp.getLocalizedMessage());

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Boolean for showing the progress bar
        if (visible && mContext instanceof Activity) {
            // Shown only when visible and the context is an Activity; it cannot be cancelled by
            // the user and stays until onPostExecute or a failure dismisses it.
            progress = new ProgressDialog(mContext);
            progress.setOwnerActivity((Activity) mContext);
            progress.setMessage(msg);
            progress.setCancelable(false);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }
    }

    /**
     * Called from doInBackground, so the dialog is built on the UI thread of the calling
     * activity.
     */
    private void showAlert() {
        // A Service, or a listener that is no Activity (a Fragment, an adapter), has no window to show it in
        final Activity activity = mContext instanceof Activity ? (Activity) mContext : baseActivity;
        // With no Activity there is no window, so the failure is silent: the task is already
        // cancelled and the listener is never called.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogview = li.inflate(R.layout.retry_dialog, null);

                ((TextView) dialogview.findViewById(R.id.title)).setText("Note");
                ((TextView) dialogview.findViewById(R.id.dialogBody)).setText("Please check your network connection");

                dialog.setContentView(dialogview);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                final TextView cancel = (TextView) dialogview.findViewById(R.id.dialogCancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes both the leftover spinner and the dialog without retrying.
                        if (progress != null) progress.dismiss();
                        dialog.dismiss();
                    }
                });
                final TextView retry = (TextView) dialogview.findViewById(R.id.dialogRetry);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An AsyncTask runs only once, so retry builds a new handler with the same
                        // listener, parameters and TAG, and with the activity as context so its
                        // spinner can show.
                        new OkHttpHandler(activity, listener, postDataParams, TAG).execute(dup_url);
                        dialog.dismiss();
                    }
                });

            }
        });
    }
}
